/*
 * The wrapper of a reply whose "alert" array holds the alerts; it is null when the key is absent.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertData
{
	@SerializedName("alert")
	private List<Alert> alert;

	public List<Alert> getAlert()
	{
		return alert;
	}
}

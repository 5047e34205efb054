/*
 * Gson model mapping two size-keyed JSON thumbnail fields to strings.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class Thumbnails
{
	@SerializedName("250x178")
	public String small;

	@SerializedName("375x267")
	public String normal;
}

/*
 * Gson model pairing a unit with a value, both read as strings.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class WeatherCommonData
{
	@SerializedName("unit")
	public String unit;

	@SerializedName("value")
	public String value;
}

/*
 * Gson model for visibility: a value read as a double, with its unit.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class WeatherVisibility 
{
	@SerializedName("value")
	public double value;
	
	@SerializedName("unit")
	public String unit;
}

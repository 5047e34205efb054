/*
 * Gson fills these public fields from one day of a forecast reply.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One forecast day. The code is a weather condition code, as in WeatherCondition.
 */
public class WeatherForecast
{
	@SerializedName("date")
	public String date;

	@SerializedName("day")
	public String day;

	@SerializedName("code")
	public String code;

	/**
	 * The high and low temperatures use the shared WeatherCommonData shape.
	 */
	@SerializedName("high_temp")
	public WeatherCommonData highTemp;

	@SerializedName("low_temp")
	public WeatherCommonData lowTemp;
}

/*
 * Gson model of current conditions inside WeatherData. Text, code, date and humidity are strings;
 * temperature, wind chill and wind speed are unit-value pairs; visibility is a WeatherVisibility.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class WeatherCondition
{
	@SerializedName("text")
	public String text;

	@SerializedName("code")
	public String code;

	@SerializedName("date")
	public String date;

	@SerializedName("temp")
	public WeatherCommonData temp;

	@SerializedName("wind_chill")
	public WeatherCommonData windChill;

	@SerializedName("wind_direction")
	public String windDirection;

	@SerializedName("wind_speed")
	public WeatherCommonData windSpeed;

	@SerializedName("humidity")
	public String humidity;

	@SerializedName("visibility")
	public WeatherVisibility visibility;
}

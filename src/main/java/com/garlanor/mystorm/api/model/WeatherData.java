/*
 * Gson model of the weather response: condition, forecast list and message. ApiClient.getWeather
 * caches it through SessionStore.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WeatherData 
{
	@SerializedName("condition")
	public WeatherCondition condition;

	@SerializedName("forecast")
	public ArrayList<WeatherForecast> forecasts;

	@SerializedName("message")
	public String message;
}

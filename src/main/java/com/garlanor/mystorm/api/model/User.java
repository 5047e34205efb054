/*
 * Gson model of a user returned by ApiClient's user calls. A non-empty message is shown as an
 * alert there, and the result is then passed on as null.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class User
{
	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("email")
	public String email;

	@SerializedName("zipcode")
	public int zipcode;

	@SerializedName("city")
	public String city;

	@SerializedName("api_key")
	public String apiKey;

	@SerializedName("app_id")
	public String appId;

	@SerializedName("device_token")
	public String deviceToken;

	@SerializedName("created_at")
	public long createdAt;

	@SerializedName("message")
	public String message;
}

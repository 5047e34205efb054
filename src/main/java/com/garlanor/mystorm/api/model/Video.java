/*
 * Gson model of one video from ApiClient.getVideos, with title, description, links, nested
 * Thumbnails and created_at read as a long.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

public class Video
{
	@SerializedName("id")
	public int id;

	@SerializedName("title")
	public String title;

	@SerializedName("description")
	public String description;

	@SerializedName("url")
	public String url;

	@SerializedName("thumbnails")
	public Thumbnails thumbnails;

	@SerializedName("file")
	public String file;

	@SerializedName("created_at")
	public long createdAt;
}

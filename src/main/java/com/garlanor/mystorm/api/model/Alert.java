/*
 * Gson reads each storm alert into these fields by their JSON names. A name missing in the reply
 * leaves its field null, and callers chain getCondition().getDate() without checks.
 */
package com.garlanor.mystorm.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A storm alert. Every value is text, as it is shown.
 */
public class Alert
{
	@SerializedName("id")
	private String id;

	@SerializedName("message")
	private String message;

	@SerializedName("description")
	private String description;

	/**
	 * Holds the icon and the issue date, nested one level down in the JSON.
	 */
	@SerializedName("condition")
	private Condition condition;

	public String getId()
	{
		return id;
	}

	public String getMessage()
	{
		return message;
	}

	public String getDescription()
	{
		return description;
	}

	public Condition getCondition()
	{
		return condition;
	}

	/**
	 * The "condition" object of an alert: the icon URL and the date parts.
	 */
	public static class Condition
	{
		@SerializedName("icon_url")
		private String iconUrl;

		@SerializedName("date")
		private AlertDate date;

		public String getIconUrl()
		{
			return iconUrl;
		}

		public AlertDate getDate()
		{
			return date;
		}
	}

	/**
	 * When the alert was issued, split into the parts that a row shows.
	 */
	public static class AlertDate
	{
		@SerializedName("monthname_short")
		private String monthnameShort;

		@SerializedName("day")
		private String day;

		@SerializedName("hour")
		private String hour;

		@SerializedName("min")
		private String min;

		public String getMonthnameShort()
		{
			return monthnameShort;
		}

		public String getDay()
		{
			return day;
		}

		public String getHour()
		{
			return hour;
		}

		public String getMin()
		{
			return min;
		}
	}
}

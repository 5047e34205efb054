package com.garlanor.mystorm.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlanor.mystorm.SessionStore;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.api.model.Video;
import com.garlanor.mystorm.api.model.WeatherData;
import com.garlanor.mystorm.utils.InternetConnection;
import com.garlanor.mystorm.utils.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Static helpers for the app's HTTP API. Calls that send an Authorization header read
 * Shared.user.apiKey, so Shared.user must be set before they run.
 */
public class ApiClient
{
	/**
	 * The system property mystorm.api.url points the app at another server.
	 */
	static final String BASE_URL = System.getProperty("mystorm.api.url", "https://www.storm-app.example/api/v2/");

	/**
	 * Sends a POST request to register a new user.
	 *
	 * @param name     user name
	 * @param email    user email
	 * @param zipcode  user zipcode
	 * @param callback FutureCallback
	 */
	public static void postUser(final Context ctx, String name, String email, String zipcode, final FutureCallback callback)
	{
		Ion.with(ctx)
				.load(HTTPMethod.POST.toString(), BASE_URL + "user")
				.setBodyParameter("name", name)
				.setBodyParameter("email", email)
				.setBodyParameter("zipcode", zipcode)
				.as(new TypeToken<User>()
				{
				})
				.setCallback(new FutureCallback<User>()
				{
					@Override
					public void onCompleted(Exception e, User result)
					{
						if (result != null)
						{
							if (!TextUtils.isEmpty(result.message))
							{
								NetworkUtil.showAlert(ctx, "", result.message);
								result = null;
							}
						}
						callback.onCompleted(e, result);
					}
				});
	}

	/**
	 * Sends a PUT request to update an existing user.
	 *
	 * @param name     user name
	 * @param email    user email
	 * @param zipcode  user zipcode
	 * @param callback FutureCallback
	 */
	public static void updateUser(final Context ctx, String name, String email, String zipcode, final FutureCallback callback)
	{
		// Same error rule as postUser. The stored api key must already exist, since this updates
		// the signed-in user.
		Ion.with(ctx)
				.load(HTTPMethod.PUT.toString(), BASE_URL + "user")
				.setHeader("Authorization", Shared.user.apiKey)
				.setBodyParameter("name", name)
				.setBodyParameter("email", email)
				.setBodyParameter("zipcode", zipcode)
				.as(new TypeToken<User>()
				{
				})
				.setCallback(new FutureCallback<User>()
				{
					@Override
					public void onCompleted(Exception e, User result)
					{
						if (result != null)
						{
							if (!TextUtils.isEmpty(result.message))
							{
								NetworkUtil.showAlert(ctx, "", result.message);
								result = null;
							}
						}
						callback.onCompleted(e, result);
					}
				});
	}

	/**
	 * Sends a GET request to get an existing user.
	 *
	 * @param id       user id
	 * @param callback FutureCallback
	 */
	public static void getUser(final Context ctx, String id, final FutureCallback callback)
	{
		Ion.with(ctx)
				.load(HTTPMethod.GET.toString(), BASE_URL + "user/" + id)
				.as(new TypeToken<User>()
				{
				})
				.setCallback(new FutureCallback<User>()
				{
					@Override
					public void onCompleted(Exception e, User result)
					{
						if (result != null)
						{
							if (!TextUtils.isEmpty(result.message))
							{
								NetworkUtil.showAlert(ctx, "", result.message);
								result = null;
							}
						}
						callback.onCompleted(e, result);
					}
				});
	}

	/**
	 * Sends a POST request to save a new device token.
	 *
	 * @param token user device token
	 */
	public static void postDeviceToken(final Context ctx, String token)
	{
		Ion.with(ctx)
				.load(HTTPMethod.POST.toString(), BASE_URL + "device_token")
				.setHeader("Authorization", Shared.user.apiKey)
				.setBodyParameter("device_token", token)
				.setBodyParameter("source", "android")
				.as(new TypeToken<User>()
				{
				})
				.setCallback(new FutureCallback<User>()
				{
					@Override
					public void onCompleted(Exception e, User result)
					{

					}
				});
	}

	/**
	 * Sends a request to delete an alert.
	 *
	 * @param id alert id
	 */
	public static void deleteAlert(final Context ctx, String id)
	{
		// A non-null body shows "Deleted". Any other outcome shows a message only when there is no
		// connection.
		Ion.with(ctx)
				.load(HTTPMethod.DELETE.toString(), BASE_URL + "alert/" + id)
				.setHeader("Authorization", Shared.user.apiKey)
				.asString()
				.setCallback(new FutureCallback<String>()
				{
					@Override
					public void onCompleted(Exception e, String result)
					{
						if (result != null)
							Toast.makeText(ctx, "Deleted", Toast.LENGTH_SHORT).show();
						else if (!InternetConnection.checkConnection(ctx))
							Toast.makeText(ctx, "No internet connection", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends a GET request to fetch weather information.
	 *
	 * @param callback FutureCallback
	 */
	public static void getWeather(final Context ctx, final FutureCallback callback)
	{
		Ion.with(ctx)
				.load(HTTPMethod.GET.toString(), BASE_URL + "weather")
				.setHeader("Authorization", Shared.user.apiKey)
				.as(new TypeToken<WeatherData>()
				{
				})
				.setCallback(new FutureCallback<WeatherData>()
				{
					@Override
					public void onCompleted(Exception e, WeatherData result)
					{
						// The callback always runs first with the network outcome. When that fails
						// and there is no connection, it runs a second time with the cached
						// weather, so callers must accept repeat calls.
						callback.onCompleted(e, result);
						if (e == null && result != null)
							SessionStore.saveWeather(ctx, result);
						else if (!InternetConnection.checkConnection(ctx))
							callback.onCompleted(null, SessionStore.restoreWeather(ctx));
					}
				});

	}

	/**
	 * Sends a GET request to fetch videos.
	 *
	 * @param searchString term to search for related videos.
	 * @param callback     FutureCallback
	 */
	public static void getVideos(final Context ctx, final String searchString, final FutureCallback callback)
	{
		// searchString must be non-null and is added to the path encoded.
		Ion.with(ctx)
				.load(HTTPMethod.GET.toString(), BASE_URL + "videos/" + Uri.encode(searchString))
				.as(new TypeToken<ArrayList<Video>>()
				{
				})
				.setCallback(new FutureCallback<ArrayList<Video>>()
				{
					@Override
					public void onCompleted(Exception e, ArrayList<Video> result)
					{
						callback.onCompleted(e, result);
						// Only the unfiltered list, with an empty search string, is saved to the
						// cache or restored from it.
						if (e == null && result != null && searchString.equals(""))
							SessionStore.saveVideos(ctx, result);
						else if (!InternetConnection.checkConnection(ctx) && searchString.equals(""))
							callback.onCompleted(null, SessionStore.restoreVideos(ctx));
					}
				});
	}

	/**
	 * Each toString returns the exact verb string passed to Ion's load.
	 */
	public enum HTTPMethod
	{
		GET
				{
					@Override
					public String toString()
					{
						return "GET";
					}
				},
		POST
				{
					@Override
					public String toString()
					{
						return "POST";
					}
				},
		PUT
				{
					@Override
					public String toString()
					{
						return "PUT";
					}
				},
		DELETE
				{
					@Override
					public String toString()
					{
						return "DELETE";
					}
				}
	}
}

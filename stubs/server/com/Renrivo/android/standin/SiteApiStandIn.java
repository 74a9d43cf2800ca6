package com.Renrivo.android.standin;

/*
 * Stands in for the site API that ChaynsAPIClient / ChaynsService (retrofit) call at
 * https://api-main.example/{apiVersion}/{locationId}/ (and api-debug.example for the debug
 * server): DeviceSettings, LocationSettings, Resource, Tapp, User, User/PushSettings, ChaynsID and
 * ChaynsIDContent. Every answer is the BaseResponse envelope {"data":..,"timestamp":..} or
 * {"error":{"message":..,"code":..}}, computed from the in-memory site model that the run fills
 * (one Site per location id) and from the request (timestamps, X-Api-Key, Bearer token, body).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteApiStandIn implements StandInServer.Handler
{
	/** One site's data; setters stamp the part they change with a new timestamp. */
	public static class Site
	{
		public volatile JsonObject locationSettings;
		public volatile JsonObject deviceSettings;
		public volatile JsonArray tapps = new JsonArray();
		public volatile int tappsTimestamp;
		public volatile JsonArray areas = new JsonArray();
		public volatile int areasTimestamp;
		public volatile JsonArray areaContents = new JsonArray();
		public volatile int areaContentsTimestamp;
		public volatile JsonObject resources;
		public volatile int resourcesTimestamp;
		/** user by access token */
		public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
		/** push settings sent by each device (by X-Api-Key) and by each user (by token) */
		public final Map<String, JsonArray> devicePushSettings = new ConcurrentHashMap<>();
		public final Map<String, JsonArray> userPushSettings = new ConcurrentHashMap<>();
		/** device token sent by each device (by X-Api-Key) */
		public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
		private int lastStamp;

		synchronized int stamp()
		{
			lastStamp = Math.max((int) (System.currentTimeMillis() / 1000), lastStamp + 1);
			return lastStamp;
		}

		public Site setLocationSettings(String json)
		{
			locationSettings = new JsonParser().parse(json).getAsJsonObject();
			return this;
		}

		public Site setDeviceSettings(String json)
		{
			deviceSettings = new JsonParser().parse(json).getAsJsonObject();
			return this;
		}

		public Site setTapps(String jsonArray)
		{
			tapps = new JsonParser().parse(jsonArray).getAsJsonArray();
			tappsTimestamp = stamp();
			return this;
		}

		public Site setUser(String token, String json)
		{
			users.put(token, new JsonParser().parse(json).getAsJsonObject());
			return this;
		}

		public Site setAreas(String areasJson, String contentsJson)
		{
			areas = new JsonParser().parse(areasJson).getAsJsonArray();
			areasTimestamp = stamp();
			areaContents = new JsonParser().parse(contentsJson).getAsJsonArray();
			areaContentsTimestamp = stamp();
			return this;
		}

		public Site setResources(String json)
		{
			resources = new JsonParser().parse(json).getAsJsonObject();
			resourcesTimestamp = stamp();
			return this;
		}
	}

	private final Map<Integer, Site> sites = new ConcurrentHashMap<>();

	public Site site(int locationId)
	{
		return sites.computeIfAbsent(locationId, id -> new Site());
	}

	@Override
	public StandInServer.Reply handle(StandInServer.Request r) throws Exception
	{
		// /{apiVersion}/{locationId}/{Resource}/[{sub or id}]
		String[] seg = r.path.replaceAll("^/|/$", "").split("/");
		if(seg.length < 3)
		{
			return null;
		}
		int locationId;
		try
		{
			locationId = Integer.parseInt(seg[1]);
		}
		catch(NumberFormatException e)
		{
			return null;
		}
		if(r.header("X-Api-Key") == null)
		{
			return error(401, "missing api key", 1);
		}
		Site site = sites.get(locationId);
		if(site == null)
		{
			return error(404, "unknown location", 1);
		}
		String resource = seg[2];
		String sub = seg.length > 3 ? seg[3] : null;
		String apiKey = r.header("X-Api-Key");
		String token = bearer(r);
		boolean get = "GET".equals(r.method);

		switch(resource)
		{
			case "DeviceSettings":
				if(sub == null && get)
				{
					return site.deviceSettings != null ? ok(site.deviceSettings, 0) : error(404, "no device settings", 1);
				}
				if(sub == null && "POST".equals(r.method))
				{
					JsonObject body = new JsonParser().parse(r.text()).getAsJsonObject();
					if(!body.has("deviceToken") || body.get("deviceToken").isJsonNull())
					{
						return error(400, "deviceToken missing", 0);
					}
					site.deviceTokens.put(apiKey, body.get("deviceToken").getAsString());
					return ok(JsonNull.INSTANCE, site.stamp());
				}
				if("PushSettings".equals(sub) && "POST".equals(r.method))
				{
					JsonArray settings = new JsonParser().parse(r.text()).getAsJsonArray();
					site.devicePushSettings.put(apiKey, settings);
					return ok(settings, site.stamp());
				}
				break;
			case "LocationSettings":
				if(get)
				{
					return site.locationSettings != null ? ok(site.locationSettings, 0) : error(404, "no location settings", 1);
				}
				break;
			case "Resource":
				if(get)
				{
					return site.resources != null ? ok(site.resources, site.resourcesTimestamp) : error(404, "no resources", 1);
				}
				break;
			case "Tapp":
				if(get && sub == null)
				{
					// the whole list when anything changed since the client's timestamp, else none
					int since = intParam(r, "timestamp");
					return ok(since < site.tappsTimestamp ? site.tapps : new JsonArray(), site.tappsTimestamp);
				}
				if(get)
				{
					JsonObject tapp = findTapp(site.tapps, Integer.parseInt(sub));
					if(tapp == null)
					{
						return error(404, "no tapp " + sub, 1);
					}
					JsonArray one = new JsonArray();
					one.add(tapp);
					return ok(one, site.tappsTimestamp);
				}
				break;
			case "User":
				JsonObject user = token != null ? site.users.get(token) : null;
				if(user == null)
				{
					return error(401, "not authorized", 0);
				}
				if(sub == null && get)
				{
					JsonObject copy = user.deepCopy();
					if(site.userPushSettings.containsKey(token))
					{
						copy.add("pushSettings", site.userPushSettings.get(token));
					}
					return ok(copy, 0);
				}
				if("PushSettings".equals(sub) && get)
				{
					JsonArray settings = site.userPushSettings.get(token);
					return ok(settings != null ? settings : new JsonArray(), 0);
				}
				if("PushSettings".equals(sub) && "POST".equals(r.method))
				{
					JsonArray settings = new JsonParser().parse(r.text()).getAsJsonArray();
					site.userPushSettings.put(token, settings);
					return ok(settings, site.stamp());
				}
				break;
			case "ChaynsID":
				if(get)
				{
					return ok(site.areas, site.areasTimestamp);
				}
				break;
			case "ChaynsIDContent":
				if(get && sub == null)
				{
					return ok(site.areaContents, site.areaContentsTimestamp);
				}
				if(get)
				{
					int id = Integer.parseInt(sub);
					for(JsonElement e : site.areaContents)
					{
						if(e.getAsJsonObject().get("id").getAsInt() == id)
						{
							return ok(e, site.areaContentsTimestamp);
						}
					}
					return error(404, "no content " + id, 1);
				}
				break;
			default:
				break;
		}
		return error(404, "no such resource", 1);
	}

	private static JsonObject findTapp(JsonArray tapps, int id)
	{
		for(JsonElement e : tapps)
		{
			JsonObject tapp = e.getAsJsonObject();
			if(tapp.has("id") && tapp.get("id").getAsInt() == id)
			{
				return tapp;
			}
			if(tapp.has("tapps") && tapp.get("tapps").isJsonArray())
			{
				JsonObject child = findTapp(tapp.getAsJsonArray("tapps"), id);
				if(child != null)
				{
					return child;
				}
			}
		}
		return null;
	}

	private static String bearer(StandInServer.Request r)
	{
		String auth = r.header("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
	}

	private static int intParam(StandInServer.Request r, String name)
	{
		try
		{
			return Integer.parseInt(r.query.get(name));
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	static StandInServer.Reply ok(JsonElement data, int timestamp)
	{
		JsonObject o = new JsonObject();
		o.add("data", data);
		o.addProperty("timestamp", timestamp);
		return StandInServer.Reply.json(200, o.toString());
	}

	static StandInServer.Reply error(int status, String message, int code)
	{
		JsonObject err = new JsonObject();
		err.addProperty("message", message);
		err.addProperty("code", code);
		JsonObject o = new JsonObject();
		o.add("error", err);
		return StandInServer.Reply.json(status, o.toString());
	}
}

package com.Renrivo.android.standin;

/*
 * Stands in for the site data service behind NetworkConnectorInterface.sendRequest
 * (.../BarForceWCF/BarForceService.svc/{Function} on api-main.example and api-alt.example, and
 * the test service .../BarForceWCFtest/... on http://api-alt.example): GetTicker, GetAlbums,
 * GetBeacons, CheckIn, DeleteTickerEntry, UploadImage (JSON, base64) and UploadFile (multipart),
 * and GET of what was uploaded. Requests are the app's JSON envelope (SiteID, LocationID, ...);
 * answers carry {"Status":{"StatusCode":..}} and are computed from the in-memory data of the
 * request's location, which the run fills, and from the request.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteDataStandIn implements StandInServer.Handler
{
	/** status codes of the service (ResponseStatusType) */
	public static final int OK = 0, NOT_FOUND = 4, INVALID_REQUEST = 7, SHOW_MESSAGE = 8;

	public static class CheckIn
	{
		public String fbUserId;
		public String accessToken;
		public long time;
	}

	/** One location's data. */
	public static class Location
	{
		/** news entries by ID; each carries TappName and TimeStamp */
		public final Map<Long, JsonObject> news = new ConcurrentHashMap<>();
		/** albums by AlbumID; each carries TimeStamp */
		public final Map<Long, JsonObject> albums = new ConcurrentHashMap<>();
		public final Map<Long, Long> deletedAlbums = new ConcurrentHashMap<>();
		public volatile JsonArray beacons = new JsonArray();
		public final List<CheckIn> checkIns = new CopyOnWriteArrayList<>();
		/** when set, a check-in is answered with this message (status ShowMessage) */
		public volatile String checkInMessage;
		private long lastStamp;

		synchronized long stamp()
		{
			lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
			return lastStamp;
		}

		/** Adds or replaces a news entry (JSON object with at least ID and TappName). */
		public Location putNews(String json)
		{
			JsonObject o = new JsonParser().parse(json).getAsJsonObject();
			o.addProperty("TimeStamp", stamp());
			news.put(o.get("ID").getAsLong(), o);
			return this;
		}

		public Location putAlbum(String json)
		{
			JsonObject o = new JsonParser().parse(json).getAsJsonObject();
			o.addProperty("TimeStamp", stamp());
			albums.put(o.get("AlbumID").getAsLong(), o);
			deletedAlbums.remove(o.get("AlbumID").getAsLong());
			return this;
		}

		public Location removeAlbum(long albumId)
		{
			if(albums.remove(albumId) != null)
			{
				deletedAlbums.put(albumId, stamp());
			}
			return this;
		}

		public Location setBeacons(String jsonArray)
		{
			beacons = new JsonParser().parse(jsonArray).getAsJsonArray();
			return this;
		}
	}

	/** What was uploaded, by path under /BarForceWCF/Uploads/. */
	public static class Upload
	{
		public String name;
		public String contentType;
		public byte[] data;
	}

	private final Map<Integer, Location> locations = new ConcurrentHashMap<>();
	public final Map<String, Upload> uploads = new ConcurrentHashMap<>();

	public Location location(int locationId)
	{
		return locations.computeIfAbsent(locationId, id -> new Location());
	}

	@Override
	public StandInServer.Reply handle(StandInServer.Request r) throws Exception
	{
		if("GET".equals(r.method) && r.path.startsWith("/BarForceWCF/Uploads/"))
		{
			Upload u = uploads.get(r.path);
			return u != null ? new StandInServer.Reply(200, u.contentType, u.data) : null;
		}
		String prefix = r.https ? "/BarForceWCF/BarForceService.svc/" : "/BarForceWCFtest/BarForceService.svc/";
		if(!"POST".equals(r.method) || !r.path.startsWith(prefix))
		{
			return null;
		}
		String function = r.path.substring(prefix.length()).replaceAll("/$", "");
		if("UploadFile".equals(function))
		{
			return uploadFile(r);
		}

		JsonObject req;
		try
		{
			req = new JsonParser().parse(r.text()).getAsJsonObject();
		}
		catch(Exception e)
		{
			return status(INVALID_REQUEST, "no JSON body");
		}
		if(!req.has("LocationID") || !req.has("SiteID"))
		{
			return status(INVALID_REQUEST, "LocationID and SiteID required");
		}
		Location loc = locations.get(req.get("LocationID").getAsInt());
		if(loc == null)
		{
			return status(NOT_FOUND, "unknown location");
		}

		JsonObject answer = new JsonObject();
		switch(function)
		{
			case "GetTicker":
			{
				JsonArray out = new JsonArray();
				JsonArray tapps = req.has("Tapps") ? req.getAsJsonArray("Tapps") : new JsonArray();
				for(JsonObject n : loc.news.values())
				{
					for(JsonElement t : tapps)
					{
						JsonObject tapp = t.getAsJsonObject();
						if(tapp.get("TappName").getAsString().equals(n.get("TappName").getAsString())
								&& n.get("TimeStamp").getAsLong() > tapp.get("TimeStamp").getAsLong())
						{
							out.add(n);
						}
					}
				}
				answer.add("News", out);
				return ok(answer);
			}
			case "GetAlbums":
			{
				long since = req.has("TimeStamp") ? req.get("TimeStamp").getAsLong() : 0;
				long newest = since;
				JsonArray out = new JsonArray();
				for(JsonObject a : loc.albums.values())
				{
					long ts = a.get("TimeStamp").getAsLong();
					if(ts > since)
					{
						out.add(a);
					}
					newest = Math.max(newest, ts);
				}
				for(Map.Entry<Long, Long> d : loc.deletedAlbums.entrySet())
				{
					if(d.getValue() > since)
					{
						JsonObject gone = new JsonObject();
						gone.addProperty("AlbumID", d.getKey());
						gone.addProperty("Deleted", 1);
						out.add(gone);
					}
					newest = Math.max(newest, d.getValue());
				}
				answer.add("Albums", out);
				answer.addProperty("TimeStamp", newest);
				return ok(answer);
			}
			case "GetBeacons":
				answer.add("Beacons", loc.beacons);
				return ok(answer);
			case "CheckIn":
			{
				CheckIn c = new CheckIn();
				c.fbUserId = str(req, "FBUserID");
				c.accessToken = str(req, "TobitAccessToken");
				c.time = System.currentTimeMillis();
				loc.checkIns.add(c);
				String msg = loc.checkInMessage;
				return msg != null ? status(SHOW_MESSAGE, msg) : ok(answer);
			}
			case "DeleteTickerEntry":
			{
				if(!req.has("NewsID"))
				{
					return status(INVALID_REQUEST, "NewsID missing");
				}
				return loc.news.remove(req.get("NewsID").getAsLong()) != null ? ok(answer) : status(NOT_FOUND, "no such entry");
			}
			case "UploadImage":
			{
				if(!req.has("Image"))
				{
					return status(INVALID_REQUEST, "Image missing");
				}
				Upload u = new Upload();
				u.name = req.has("FileName") ? req.get("FileName").getAsString() : "image.jpg";
				u.contentType = "image/jpeg";
				u.data = Base64.getDecoder().decode(req.get("Image").getAsString());
				String path = "/BarForceWCF/Uploads/" + (uploads.size() + 1) + "/" + u.name;
				uploads.put(path, u);
				answer.addProperty("URL", "https://" + r.host + path);
				return ok(answer);
			}
			default:
				return status(INVALID_REQUEST, "unknown function " + function);
		}
	}

	/** multipart/form-data: stores each file part and answers with their URLs */
	private StandInServer.Reply uploadFile(StandInServer.Request r)
	{
		String ct = r.header("Content-Type");
		int b = ct != null ? ct.indexOf("boundary=") : -1;
		if(b < 0)
		{
			return StandInServer.Reply.json(400, "{\"error\":\"multipart body expected\"}");
		}
		byte[] boundary = ("--" + ct.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		List<String> urls = new ArrayList<>();
		int pos = indexOf(r.body, boundary, 0);
		while(pos >= 0)
		{
			int headerStart = pos + boundary.length + 2;
			int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(r.body, boundary, headerStart);
			if(headerEnd < 0 || next < 0)
			{
				break;
			}
			String headers = new String(r.body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
			int fn = headers.indexOf("filename=\"");
			if(fn >= 0)
			{
				Upload u = new Upload();
				u.name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
				int typeAt = headers.toLowerCase().indexOf("content-type:");
				u.contentType = typeAt >= 0 ? headers.substring(typeAt + 13).split("\r\n")[0].trim() : "application/octet-stream";
				int dataStart = headerEnd + 4;
				int dataEnd = next - 2;
				u.data = java.util.Arrays.copyOfRange(r.body, dataStart, Math.max(dataStart, dataEnd));
				String path = "/BarForceWCF/Uploads/" + (uploads.size() + 1) + "/" + u.name;
				uploads.put(path, u);
				urls.add("https://" + r.host + path);
			}
			pos = next;
		}
		if(urls.isEmpty())
		{
			return StandInServer.Reply.json(400, "{\"error\":\"no file part\"}");
		}
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		for(String u : urls)
		{
			a.add(u);
		}
		o.add("urls", a);
		return StandInServer.Reply.json(200, o.toString());
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for(int i = Math.max(0, from); i <= data.length - pattern.length; i++)
		{
			for(int j = 0; j < pattern.length; j++)
			{
				if(data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().length() > 0 ? o.get(key).getAsString() : null;
	}

	private static StandInServer.Reply ok(JsonObject answer)
	{
		JsonObject st = new JsonObject();
		st.addProperty("StatusCode", OK);
		answer.add("Status", st);
		return StandInServer.Reply.json(200, answer.toString());
	}

	private static StandInServer.Reply status(int code, String message)
	{
		JsonObject st = new JsonObject();
		st.addProperty("StatusCode", code);
		st.addProperty("StatusMessage", message);
		JsonObject o = new JsonObject();
		o.add("Status", st);
		return StandInServer.Reply.json(200, o.toString());
	}
}

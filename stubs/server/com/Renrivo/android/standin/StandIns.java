package com.Renrivo.android.standin;

/*
 * Starts every stand-in server on its host names (see StandInServer) and fills their data from a
 * JSON file the run hands in, e.g.
 *   {"sites":{"77890":{"locationSettings":{..},"deviceSettings":{..},"tapps":[..],
 *                      "news":[..],"albums":[..],"beacons":[..],"users":{"<token>":{..}}}},
 *    "accounts":[{"rfid":"..","personId":"..","account":{..}}]}
 * Tests build their data in code instead and register only what they need.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StandIns
{
	public final SiteApiStandIn siteApi = new SiteApiStandIn();
	public final SiteDataStandIn siteData = new SiteDataStandIn();
	public final AccountStandIn accounts = new AccountStandIn();
	public final LogStandIn log = new LogStandIn();
	public final VersionCheckStandIn versionCheck = new VersionCheckStandIn();
	public final LoginStandIn login = new LoginStandIn();
	public final FileStandIn files = new FileStandIn();
	public final SntpStandIn time = new SntpStandIn();
	public final StandInServer server = new StandInServer();

	public StandIns()
	{
		for(String host : new String[]{"api-main.example", "api-alt.example", "api-debug.example"})
		{
			server.register(host, siteData).register(host, siteApi);
		}
		server.register("sub31.backend.example", accounts);
		server.register("live.logging.example", log).register("qa.logging.example", log);
		server.register("service.example", versionCheck);
		server.register("login.example", login);
		server.register("site.example", files);
	}

	public StandIns load(File dataFile) throws Exception
	{
		JsonObject data;
		try(Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8))
		{
			data = new JsonParser().parse(in).getAsJsonObject();
		}
		if(data.has("sites"))
		{
			for(Map.Entry<String, JsonElement> e : data.getAsJsonObject("sites").entrySet())
			{
				int locationId = Integer.parseInt(e.getKey());
				JsonObject s = e.getValue().getAsJsonObject();
				SiteApiStandIn.Site site = siteApi.site(locationId);
				SiteDataStandIn.Location location = siteData.location(locationId);
				if(s.has("locationSettings"))
				{
					site.setLocationSettings(s.get("locationSettings").toString());
				}
				if(s.has("deviceSettings"))
				{
					site.setDeviceSettings(s.get("deviceSettings").toString());
				}
				if(s.has("tapps"))
				{
					site.setTapps(s.get("tapps").toString());
				}
				if(s.has("users"))
				{
					for(Map.Entry<String, JsonElement> u : s.getAsJsonObject("users").entrySet())
					{
						site.setUser(u.getKey(), u.getValue().toString());
					}
				}
				for(JsonElement n : s.has("news") ? s.getAsJsonArray("news") : new com.google.gson.JsonArray())
				{
					location.putNews(n.toString());
				}
				for(JsonElement a : s.has("albums") ? s.getAsJsonArray("albums") : new com.google.gson.JsonArray())
				{
					location.putAlbum(a.toString());
				}
				if(s.has("beacons"))
				{
					location.setBeacons(s.get("beacons").toString());
				}
			}
		}
		for(JsonElement a : data.has("accounts") ? data.getAsJsonArray("accounts") : new com.google.gson.JsonArray())
		{
			JsonObject o = a.getAsJsonObject();
			accounts.putAccount(o.has("rfid") ? o.get("rfid").getAsString() : null, o.has("personId") ? o.get("personId").getAsString() : null, o.get("account").toString());
		}
		return this;
	}

	public StandIns start() throws Exception
	{
		server.start();
		time.start();
		return this;
	}

	public void stop()
	{
		server.stop();
		time.stop();
	}
}

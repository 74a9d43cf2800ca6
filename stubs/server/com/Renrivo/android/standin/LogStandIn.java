package com.Renrivo.android.standin;

/*
 * Stands in for the remote log that log/sdk/LoggingService posts to
 * (https://live.logging.example/v0.1/Log and http://qa.logging.example/log/v0.1/Log). The body is
 * the JSON of the log entries, gzipped when Content-Encoding says so (StandInServer unzips it);
 * each entry is stored, and a body that is not JSON is answered with 400.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogStandIn implements StandInServer.Handler
{
	/** every entry received, in order */
	public final List<JsonElement> entries = new CopyOnWriteArrayList<>();

	@Override
	public StandInServer.Reply handle(StandInServer.Request r)
	{
		String path = r.path.replaceAll("/$", "");
		if(!"POST".equals(r.method) || !(path.equals("/v0.1/Log") || path.equals("/log/v0.1/Log")))
		{
			return null;
		}
		JsonElement body;
		try
		{
			body = new JsonParser().parse(r.text());
		}
		catch(Exception e)
		{
			return StandInServer.Reply.json(400, "{\"error\":\"body is not JSON\"}");
		}
		if(body.isJsonArray())
		{
			for(JsonElement e : body.getAsJsonArray())
			{
				entries.add(e);
			}
		}
		else
		{
			entries.add(body);
		}
		return new StandInServer.Reply(201, null, null);
	}
}

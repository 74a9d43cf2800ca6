package com.Renrivo.android.standin;

/*
 * Stands in for the version check that helpers/ClientVersionChecker posts (form fields appname,
 * vintern, siteid, ...) to https://service.example/iphonerep/versioncheck/versioncheck.aspx.
 * Answers RESULT=STOP / RESULT=WARNING with TEXT=, or RESULT=OK (with INTROTEXT=..#END
 * INTROTEXTTS=.. when the site has an intro text), comparing the posted version code with the
 * versions the run sets for the posted site id.
 */

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionCheckStandIn implements StandInServer.Handler
{
	public static class Rule
	{
		/** below this version code the app must stop */
		public int minVersion;
		/** below this version code the app is warned */
		public int recommendedVersion;
		public String stopText = "This version is no longer supported.";
		public String warningText = "A newer version is available.";
		public String introText;
		public long introTimestamp;
	}

	/** rules by site id */
	public final Map<String, Rule> rules = new ConcurrentHashMap<>();

	@Override
	public StandInServer.Reply handle(StandInServer.Request r) throws Exception
	{
		if(!"POST".equals(r.method) || !r.path.equals("/iphonerep/versioncheck/versioncheck.aspx"))
		{
			return null;
		}
		Map<String, String> form = new HashMap<>();
		for(String pair : r.text().split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int version;
		try
		{
			version = Integer.parseInt(form.get("vintern"));
		}
		catch(Exception e)
		{
			return text(400, "RESULT=ERROR");
		}
		Rule rule = form.get("siteid") != null ? rules.get(form.get("siteid")) : null;
		if(rule == null)
		{
			return text(200, "RESULT=OK");
		}
		if(version < rule.minVersion)
		{
			return text(200, "RESULT=STOP\nTEXT=" + rule.stopText);
		}
		if(version < rule.recommendedVersion)
		{
			return text(200, "RESULT=WARNING\nTEXT=" + rule.warningText);
		}
		if(rule.introText != null)
		{
			return text(200, "RESULT=OK\nINTROTEXT=" + rule.introText + "#END\nINTROTEXTTS=" + rule.introTimestamp);
		}
		return text(200, "RESULT=OK");
	}

	private static StandInServer.Reply text(int status, String body)
	{
		return new StandInServer.Reply(status, "text/plain; charset=utf-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}

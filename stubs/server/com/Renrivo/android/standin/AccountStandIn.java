package com.Renrivo.android.standin;

/*
 * Stands in for the account lookup that AccountAPIClient / AccountService (retrofit) call at
 * https://sub31.backend.example/api/OPMPerson/Get?rfid=..&personid=.. . Answers the
 * SpecialBaseResponse envelope {"StatusCode":1,"Data":{..}} (1 = found) from the accounts the run
 * registers by RFID and by person id, or StatusCode 0 with a message. A lookup with neither asks
 * for the caller's own account: the person id of the web token in its Authorization header.
 */

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountStandIn implements StandInServer.Handler
{
	public final Map<String, JsonObject> byRfid = new ConcurrentHashMap<>();
	public final Map<String, JsonObject> byPersonId = new ConcurrentHashMap<>();

	/** Registers an account under its RFID (may be null) and person id (may be null). */
	public AccountStandIn putAccount(String rfid, String personId, String json)
	{
		JsonObject account = new JsonParser().parse(json).getAsJsonObject();
		if(rfid != null)
		{
			byRfid.put(rfid.toUpperCase(), account);
		}
		if(personId != null)
		{
			byPersonId.put(personId, account);
		}
		return this;
	}

	@Override
	public StandInServer.Reply handle(StandInServer.Request r)
	{
		if(!"GET".equals(r.method) || !r.path.replaceAll("/$", "").equals("/api/OPMPerson/Get"))
		{
			return null;
		}
		String rfid = r.query.get("rfid");
		String personId = r.query.get("personid");
		JsonObject account = null;
		if(rfid != null && rfid.length() > 0)
		{
			account = byRfid.get(rfid.toUpperCase());
		}
		if(account == null && personId != null && personId.length() > 0)
		{
			account = byPersonId.get(personId);
		}
		if(account == null && (rfid == null || rfid.isEmpty()) && (personId == null || personId.isEmpty()))
		{
			personId = tokenPersonId(r.header("Authorization"));
			account = personId != null ? byPersonId.get(personId) : null;
		}
		JsonObject o = new JsonObject();
		if(account == null)
		{
			o.addProperty("StatusCode", 0);
			o.addProperty("StatusMessage", "no account for rfid=" + rfid + " personid=" + personId);
			return StandInServer.Reply.json(404, o.toString());
		}
		o.addProperty("StatusCode", 1);
		o.add("Data", account);
		return StandInServer.Reply.json(200, o.toString());
	}

	/** The PersonID claim of a "Bearer header.payload.signature" web token, or null. */
	private static String tokenPersonId(String authorization)
	{
		try
		{
			String payload = authorization.substring(authorization.indexOf(' ') + 1).split("\\.")[1];
			JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
			return claims.has("PersonID") ? claims.get("PersonID").getAsString() : null;
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}
}

/*
 * Stand-in for the site's login server, which the app reaches at https://login.example/api/Login/
 * (string tobit_login_url) through TobitLoginNet: POST Renew {TobitAccessToken, Alias, Password,
 * LocationID} and POST RenewFacebook {TobitAccessToken, AccessToken, LocationID}, each answered with
 * {TobitAccessToken, Status, Error}.
 * It holds accounts in memory, checks the alias and the password hash the app sends (MD5 of
 * "Hurz" + password + "!", the password upper-cased first for accounts whose token carries Flag 1)
 * or the Facebook access token, and issues and renews web tokens: header.payload.signature in
 * base64url, the payload holding the claims WebTokenData reads, signed with HMAC-SHA256 under a key
 * made when the stand-in starts. A token sent along must be one of its own and unexpired.
 * Mount it on a com.sun.net.httpserver server (mount) or run it on its own https server on
 * 127.0.0.1:443 with the key in target/stub.jks (start).
 */
package com.Renrivo.android.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginStandIn implements HttpHandler
{
	public static final String PATH = "/api/Login/";
	// Status codes of the app's ResponseStatusCode
	static final int SUCCESS = 0, ERROR_NOT_AUTHENTICATED = -400, ERROR_DATA_MISSING = -600, ERROR_INVALID_TOKEN = -100;
	static final long LIFETIME_SECONDS = 3600;

	public static class Account
	{
		public final String alias;
		final String password;
		public final String firstName, lastName, personID;
		public final int tobitUserID;
		public final boolean upperCase;
		public String facebookUserID, facebookToken;

		public Account(String alias, String password, String firstName, String lastName, String personID, int tobitUserID, boolean upperCase)
		{
			this.alias = alias;
			this.password = password;
			this.firstName = firstName;
			this.lastName = lastName;
			this.personID = personID;
			this.tobitUserID = tobitUserID;
			this.upperCase = upperCase;
		}
	}

	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final byte[] key = new byte[32];
	private final Gson gson = new Gson();
	private HttpsServer server;

	public LoginStandIn()
	{
		new SecureRandom().nextBytes(key);
	}

	public Account addAccount(Account account)
	{
		accounts.put(account.alias.toLowerCase(), account);
		return account;
	}

	public void mount(HttpServer s)
	{
		s.createContext(PATH, this);
	}

	public HttpsServer start() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("target/stub.jks"))
		{
			ks.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubpass".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		mount(server);
		server.start();
		return server;
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	@Override
	public void handle(HttpExchange x)
	{
		try
		{
			String function = x.getRequestURI().getPath().substring(PATH.length());
			JsonObject answer;
			if (!"POST".equals(x.getRequestMethod()) || !(function.equals("Renew") || function.equals("RenewFacebook")))
			{
				x.sendResponseHeaders(404, -1);
				return;
			}
			JsonObject request = gson.fromJson(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
			answer = function.equals("Renew") ? renew(request) : renewFacebook(request);
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				x.sendResponseHeaders(500, -1);
			}
			catch (Exception ignored)
			{
			}
		}
		finally
		{
			x.close();
		}
	}

	JsonObject renew(JsonObject request) throws Exception
	{
		String alias = str(request, "Alias"), password = str(request, "Password");
		if (alias == null || password == null)
			return answer(null, ERROR_DATA_MISSING, "Alias and password are needed");
		Account account = accounts.get(alias.toLowerCase());
		if (account == null || !md5Salted(account.upperCase ? account.password.toUpperCase() : account.password).equals(password))
			return answer(null, ERROR_NOT_AUTHENTICATED, "Alias or password is wrong");
		return answerFor(account, request);
	}

	JsonObject renewFacebook(JsonObject request) throws Exception
	{
		String accessToken = str(request, "AccessToken");
		if (accessToken == null)
			return answer(null, ERROR_DATA_MISSING, "A Facebook access token is needed");
		for (Account account : accounts.values())
			if (accessToken.equals(account.facebookToken))
				return answerFor(account, request);
		return answer(null, ERROR_NOT_AUTHENTICATED, "Unknown Facebook access token");
	}

	private JsonObject answerFor(Account account, JsonObject request) throws Exception
	{
		String oldToken = str(request, "TobitAccessToken");
		if (oldToken != null && !isOwnValidToken(oldToken, account))
			return answer(null, ERROR_INVALID_TOKEN, "Token is not valid");
		int locationID = request.has("LocationID") ? request.get("LocationID").getAsInt() : 0;
		return answer(issue(account, locationID), SUCCESS, "");
	}

	/** A new token for the account, as the login page receives it. */
	public String issue(Account account, int locationID) throws Exception
	{
		long now = System.currentTimeMillis() / 1000;
		JsonObject payload = new JsonObject();
		payload.addProperty("sub", account.alias);
		payload.addProperty("aud", "https://login.example/");
		// WebTokenData keeps both times as strings
		payload.addProperty("iat", String.valueOf(now));
		payload.addProperty("exp", String.valueOf(now + LIFETIME_SECONDS));
		payload.addProperty("jti", UUID.randomUUID().toString());
		payload.addProperty("FacebookUserID", account.facebookUserID);
		payload.addProperty("UserID", account.tobitUserID);
		payload.addProperty("FirstName", account.firstName);
		payload.addProperty("LastName", account.lastName);
		payload.addProperty("LocationID", locationID);
		payload.addProperty("IsAdmin", false);
		payload.addProperty("PersonID", account.personID);
		payload.addProperty("TobitUserID", account.tobitUserID);
		payload.addProperty("Flag", account.upperCase ? 1 : 0);
		String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
		return unsigned + "." + b64(sign(unsigned));
	}

	private boolean isOwnValidToken(String token, Account account) throws Exception
	{
		String[] parts = token.split("\\.");
		if (parts.length != 3 || !MessageDigest.isEqual(b64(sign(parts[0] + "." + parts[1])).getBytes(StandardCharsets.US_ASCII), parts[2].getBytes(StandardCharsets.US_ASCII)))
			return false;
		JsonObject payload = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
		return account.alias.equals(str(payload, "sub")) && Long.parseLong(str(payload, "exp")) > System.currentTimeMillis() / 1000;
	}

	private JsonObject answer(String token, int status, String error)
	{
		JsonObject o = new JsonObject();
		o.addProperty("TobitAccessToken", token == null ? "" : token);
		o.addProperty("Status", status);
		o.addProperty("Error", error);
		return o;
	}

	/** The hash the app sends for a password. */
	static String md5Salted(String password) throws Exception
	{
		byte[] d = MessageDigest.getInstance("MD5").digest(("Hurz" + password + "!").getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private byte[] sign(String data) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
	}

	private static String b64(byte[] b)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static String str(JsonObject o, String name)
	{
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}

package com.Renrivo.android.standin;

/*
 * Stands in for the network the app reaches by fixed *.example host names: one https server on
 * port 443 of the loopback address that target/hosts gives those names (key in target/stub.jks,
 * made by build/standin-env.sh) and one plain http server on port 80. The JVM maps the host names to that address (target/hosts); each request is handed
 * to the stand-in registered for its Host header, which answers from its own in-memory data.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer
{
	/** One stand-in service; answers a request or returns null when the path is not its own. */
	public interface Handler
	{
		Reply handle(Request request) throws Exception;
	}

	public static class Request
	{
		public String method;
		public String host;
		public String path;
		public boolean https;
		public Map<String, String> query = new LinkedHashMap<>();
		public byte[] body;
		private HttpExchange exchange;

		public String header(String name)
		{
			return exchange.getRequestHeaders().getFirst(name);
		}

		public String text()
		{
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public static class Reply
	{
		public int status;
		public String contentType;
		public byte[] body;

		public Reply(int status, String contentType, byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(int status, String json)
		{
			return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** stand-ins by host; several on one host are asked in turn until one answers */
	private final Map<String, List<Handler>> handlers = new ConcurrentHashMap<>();
	private HttpsServer httpsServer;
	private HttpServer httpServer;

	public StandInServer register(String host, Handler handler)
	{
		handlers.computeIfAbsent(host.toLowerCase(), h -> new CopyOnWriteArrayList<>()).add(handler);
		return this;
	}

	public synchronized void start() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		try(InputStream in = new FileInputStream("target/stub.jks"))
		{
			ks.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubpass".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);

		// Listens on the loopback address that target/hosts gives the host names.
		InetAddress address = InetAddress.getByName("api-main.example");
		httpsServer = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ctx));
		httpsServer.createContext("/", x -> dispatch(x, true));
		httpsServer.start();

		httpServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
		httpServer.createContext("/", x -> dispatch(x, false));
		httpServer.start();
	}

	public synchronized void stop()
	{
		if(httpsServer != null)
		{
			httpsServer.stop(0);
			httpsServer = null;
		}
		if(httpServer != null)
		{
			httpServer.stop(0);
			httpServer = null;
		}
	}

	private void dispatch(HttpExchange x, boolean https)
	{
		try
		{
			Request r = new Request();
			r.exchange = x;
			r.https = https;
			r.method = x.getRequestMethod();
			String host = x.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			r.path = x.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			String q = x.getRequestURI().getRawQuery();
			if(q != null)
			{
				for(String pair : q.split("&"))
				{
					int eq = pair.indexOf('=');
					String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					r.query.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			InputStream in = x.getRequestBody();
			if("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding")))
			{
				in = new GZIPInputStream(in);
			}
			r.body = readAll(in);

			Reply reply = null;
			for(Handler handler : handlers.getOrDefault(r.host, new ArrayList<>()))
			{
				if((reply = handler.handle(r)) != null)
				{
					break;
				}
			}
			if(reply == null)
			{
				reply = Reply.json(404, "{\"error\":{\"message\":\"no such resource\",\"code\":404}}");
			}
			byte[] body = reply.body != null ? reply.body : new byte[0];
			String acceptEncoding = x.getRequestHeaders().getFirst("Accept-Encoding");
			if(body.length > 0 && acceptEncoding != null && acceptEncoding.toLowerCase().contains("gzip"))
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try(GZIPOutputStream gz = new GZIPOutputStream(bos))
				{
					gz.write(body);
				}
				body = bos.toByteArray();
				x.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			if(reply.contentType != null)
			{
				x.getResponseHeaders().set("Content-Type", reply.contentType);
			}
			x.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
			if(body.length > 0)
			{
				try(OutputStream os = x.getResponseBody())
				{
					os.write(body);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				x.sendResponseHeaders(500, -1);
			}
			catch(Exception ignored)
			{
			}
		}
		finally
		{
			x.close();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

package com.Renrivo.android.standin;

/*
 * Stands in for the web server of the site's files (e.g. https://site.example/...), from which
 * service/ResourceService downloads the web view resources the site API lists: answers HEAD and GET
 * for each path the run registers with the bytes, Content-Type and Last-Modified (the resource's
 * timestamp) registered for it, and 404 for any other path.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class FileStandIn implements HttpHandler
{
	public static class File
	{
		public final byte[] data;
		public final String contentType;
		/** seconds since 1970 */
		public final long lastModified;

		public File(byte[] data, String contentType, long lastModified)
		{
			this.data = data;
			this.contentType = contentType;
			this.lastModified = lastModified;
		}
	}

	/** files by path */
	public final Map<String, File> files = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange x) throws java.io.IOException
	{
		try
		{
			File f = files.get(x.getRequestURI().getPath());
			boolean head = "HEAD".equals(x.getRequestMethod());
			if(f == null || !(head || "GET".equals(x.getRequestMethod())))
			{
				x.sendResponseHeaders(404, -1);
				return;
			}
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			x.getResponseHeaders().set("Content-Type", f.contentType);
			x.getResponseHeaders().set("Last-Modified", http.format(new Date(f.lastModified * 1000L)));
			if(head)
			{
				x.getResponseHeaders().set("Content-Length", String.valueOf(f.data.length));
				x.sendResponseHeaders(200, -1);
				return;
			}
			x.sendResponseHeaders(200, f.data.length);
			try(OutputStream os = x.getResponseBody())
			{
				os.write(f.data);
			}
		}
		finally
		{
			x.close();
		}
	}
}

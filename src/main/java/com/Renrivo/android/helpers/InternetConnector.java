/*
 * postData form-encodes the pairs, posts them with a fixed length and reads the whole response
 * body as UTF-8 text; isOnline reports whether the active network is connected. Each request opens
 * its own connection and disconnects it in the finally block, whatever the outcome.
 */
package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ReturnCodes;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP access for the helpers.
 */
public class InternetConnector {

	public static boolean isOnline(Context _context) {
		return StaticMethods.hasNetworkConnection(_context);
	}

	/**
	 * Posts the pairs form-encoded (UTF-8) to _strUrl.
	 *
	 * @return the response body; a failed request gives a return code other than OK and no body
	 */
	public RO<String> postData(String _strUrl, List<NameValuePair> _nameValuePairs) {
		HttpURLConnection connection = null;
		try {
			StringBuilder sbBody = new StringBuilder();
			// Pairs (a, "x y") and (b, null) give "a=x+y&b=": URLEncoder turns blanks into '+',
			// and a null value becomes an empty one.
			for (NameValuePair pair : _nameValuePairs) {
				if (sbBody.length() > 0) {
					sbBody.append('&');
				}
				sbBody.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sbBody.append('=');
				sbBody.append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
			}
			byte[] baBody = sbBody.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(_strUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The byte length, not the character count, is announced, so a body with umlauts still
			// matches its Content-Length.
			connection.setFixedLengthStreamingMode(baBody.length);
			OutputStream os = connection.getOutputStream();
			try {
				os.write(baBody);
			} finally {
				os.close();
			}

			int iResponseCode = connection.getResponseCode();
			// Any status other than 200, even 201 or 204, stops here with a message such as "HTTP
			// 404", and the body is never read.
			if (iResponseCode != HttpURLConnection.HTTP_OK) {
				return new RO<String>(ReturnCodes.NET_CLIENT_PROTOCOL_EX, "HTTP " + iResponseCode, null);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte[] baBuffer = new byte[4096];
				int iRead;
				while ((iRead = is.read(baBuffer)) != -1) {
					baos.write(baBuffer, 0, iRead);
				}
			} finally {
				is.close();
			}
			return new RO<String>(baos.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			// Failures to connect, write or read all end here with the exception's message.
			return new RO<String>(ReturnCodes.IO_EXCEPTION, e.getMessage(), null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

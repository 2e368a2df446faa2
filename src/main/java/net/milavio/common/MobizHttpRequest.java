/*
 * Builds the server's base URL from the stored settings and sends form-encoded POSTs to paths
 * under it. GetHttpPostResponse encodes the params, posts them with one time-out for both connect
 * and read, and passes the connection to readBody, which HttpRequest also uses. Every failure path
 * ends in an empty string, so callers test for "" instead of catching exceptions.
 */
package net.milavio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app's server, whose address comes from the settings SERVER_PROTOCOL (http or
 * https, default http), SERVER_ADDR and SERVER_PORT.
 */
public class MobizHttpRequest {

	/**
	 * Returns false when there is no active network, as in the tests' offline() case.
	 */
	public static boolean IsConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getHTTPURL(Context context) {
		MobizPrefUtils prefs = new MobizPrefUtils(context);
		String port = prefs.getString("SERVER_PORT", "");
		return prefs.getString("SERVER_PROTOCOL", "http") + "://" + prefs.getString("SERVER_ADDR", "")
				+ (port.isEmpty() ? "" : ":" + port);
	}

	/**
	 * A form POST to the server. Each param is "name,value", split at the first comma. Gives the
	 * body, or "" on any failure or time-out.
	 */
	public static String GetHttpPostResponse(String path, String[] params, Context context, int timeout) {
		try {
			StringBuilder form = new StringBuilder();
			for (String param : params) {
				// Only the first comma splits, so a value may itself contain commas: "rmk,a,b"
				// posts rmk=a%2Cb. A param with no comma makes substring throw, and the call
				// returns "".
				int comma = param.indexOf(',');
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.substring(0, comma), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.substring(comma + 1), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(getHTTPURL(context) + path).openConnection();
			// timeout is in milliseconds and applies to connecting and to each read separately.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			Log.e("MobizHttpRequest", path + " : " + e);
			return "";
		}
	}

	/**
	 * The body of a 200 reply as UTF-8 text; another status throws.
	 */
	static String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1 at the end of the stream. The buffer is never empty, so read
		// does not return 0 before the end.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		// The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
		// reads stays whole.
		return body.toString("UTF-8");
	}
}

/*
 * Uploads form fields and files in one multipart POST. The reply is read through
 * MobizHttpRequest.readBody, so status handling is the same as for the form posts. Any failure is
 * logged and leaves the returned HttpData empty.
 */
package net.milavio.common;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class HttpRequest {

	/**
	 * A multipart/form-data POST of the fields and the files (as file0, file1, ...). content is
	 * "" on failure.
	 */
	public static HttpData post(String url, Hashtable<String, String> params, ArrayList<File> files) {
		HttpData data = new HttpData();
		String boundary = "----pqms" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Hashtable iteration order is unspecified, so the fields may reach the server in any
			// order. Each value is written as UTF-8 text.
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// File parts are named by their list index, so the third file is sent as file2 and the
			// index ties each part to its place in the list.
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Each file is read whole into memory. A missing file throws, and the upload is
				// abandoned with content "".
				out.write(Files.readAllBytes(file.toPath()));
				out.writeBytes("\r\n");
			}
			// The closing delimiter --boundary-- ends the multipart body, as multipart/form-data
			// requires.
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
			// Closing the stream first completes the body. readBody then throws on any status but
			// 200, and the catch turns that into "".
			data.content = MobizHttpRequest.readBody(conn);
		} catch (Exception e) {
			Log.e("HttpRequest", url + " : " + e);
		}
		return data;
	}
}

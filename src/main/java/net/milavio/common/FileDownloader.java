/*
 * Downloads a URL into a local file with a plain GET, replacing any file already at that path.
 */
package net.milavio.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloader {

	/**
	 * A GET into the file. A failure throws.
	 */
	public static void downloadFile(String fileUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		// getResponseCode sends the request, so any status other than 200 ends here before
		// anything is written to the file.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + fileUrl);
		}
		InputStream in = conn.getInputStream();
		try {
			// REPLACE_EXISTING lets a repeated download overwrite the earlier file.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}

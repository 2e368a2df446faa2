/*
 * Formats today's date and builds the parts of server messages. Fields join into a record, records
 * join into a batch, and photo rows flatten into the list of files that HttpRequest.post uploads.
 */
package net.milavio.common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MobizUtils {

	/**
	 * The inspection date as the screen and the work list show it.
	 */
	public static String getToday() {
		return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	}

	/**
	 * Uses the device's default time zone, so the day changes at local midnight.
	 */
	public static String getTodayYYYYMMDD() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Counts every occurrence of c. A null text throws NullPointerException.
	 */
	public static int getStringCount(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Fields joined by ●, the field separator of server messages.
	 */
	public static String getMakeMasterParams(ArrayList<String> fields) {
		// Null fields join as the text "null", and a separator that appears inside a field is not
		// escaped.
		return String.join("●", fields);
	}

	/**
	 * Rows joined by ◈, the record separator of server messages.
	 */
	public static String getMakeMastersParams(ArrayList<ArrayList<String>> rows) {
		ArrayList<String> records = new ArrayList<String>();
		for (ArrayList<String> row : rows) {
			records.add(getMakeMasterParams(row));
		}
		return String.join("◈", records);
	}

	/**
	 * The file of every IMG_URI, in order.
	 */
	public static ArrayList<File> getMakePhotoParams(ArrayList<ArrayList<HashMap<String, String>>> photos) {
		// Files come out row by row in the order given, and that order becomes the index
		// HttpRequest.post puts in each part's name.
		ArrayList<File> files = new ArrayList<File>();
		for (ArrayList<HashMap<String, String>> rowPhotos : photos) {
			for (HashMap<String, String> photo : rowPhotos) {
				files.add(new File(photo.get("IMG_URI")));
			}
		}
		return files;
	}
}

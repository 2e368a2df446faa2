/*
 * Looks up device facts by a numeric code and returns "" for any code it does not handle.
 */
package net.milavio.common;

import android.os.Build;

public class DeviceUtils {

	/**
	 * 1010 gives the device model, which picks the layout and the camera path.
	 */
	public static String getDeviceInfo(int infoCode) {
		if (infoCode == 1010) {
			return Build.MODEL;
		}
		return "";
	}
}

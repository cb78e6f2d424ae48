/*
 * Controls a flashlight LED by writing brightness values to a sysfs file and reading it back.
 * ledon writes "128" and ledoff writes "0", each with a trailing newline, through fileClobber.
 * isLedOn reads the file's first line through fileClobberRead. release switches the LED off, and
 * isSupported checks that the file exists and is writable.
 */
package com.bratetor.client.android;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// Turn LED On/OFF for HTC
public class HtcLed {

	private static final String LEDONTRUE = "128";
	private static final String LEDOFFFALSE="0";
	private static final String PATH="/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
	
	public static String getMethodPreferenceName() {
		return "SysDevicesLED";
	}
	
	public static boolean isSupported() {
		File file = new File(PATH);
		boolean ret = false;
		if (file.exists() && file.canWrite()) {
			ret = true;
		}
		// This check runs after the file check and overrides it, so a device reporting "passion"
		// is unsupported even when the file is writable.
		if (Build.DEVICE.equals("passion")) {
			ret = false;
		}
		return ret;
	}
	/**
	 * Replaces the file's whole contents rather than appending, and catches any IOException,
	 * including a failure to open, without reporting it.
	 */
	public static boolean fileClobber(String path, String string_to_write) {
		boolean ret = false;
		try {
			File mgr_file = new File(path);
			FileWriter fileWriter = new FileWriter(mgr_file);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			try {
				bufferedWriter.write(string_to_write);
			} finally {
				bufferedWriter.close();
			}
		} catch (IOException ioe) {
		}
		return ret;
	}

	/**
	 * Returns only the first line, or null when the file cannot be opened or is empty.
	 */
	public static String fileClobberRead(String path) {
		String ret = null;
		try {
			File mgr_file = new File(path);
			FileReader fileReader = new FileReader(mgr_file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			try {
				ret = bufferedReader.readLine();
			} finally {
				bufferedReader.close();
			}
		} catch (IOException ioe) {
		}
		return ret;
	}

	public boolean isready() {
		return true;
	}

	public String getError() {
		return "";
	}

	public boolean setup() {
		return true;
	}

	public void release() {
		this.ledoff();
	}

	
	public void ledon() {
		fileClobber(PATH,LEDONTRUE + "\n");
	}

	public void ledoff() {
		fileClobber(PATH,LEDOFFFALSE + "\n");
	}

	public boolean isLedOn() {
		String current = null;
		boolean ledstate = false;

		current = fileClobberRead(PATH);
		if (current != null) {
			if (current.length() > 0) {
				// Any value whose first character is not '0' counts as on, so "128" gives true and
				// "0" gives false; null or empty input gives false.
				if (current.charAt(0) != '0') {
					ledstate = true;
				}
			}
		}
		return ledstate;
	}


}

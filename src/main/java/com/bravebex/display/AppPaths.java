/*
 * Holds the storage directories and fixed names the rendering code shares: a temporary folder, a
 * saved-file folder and a thumbnail folder under the app's external data area, a public folder,
 * plus getters for the image file names, a bundled asset page, two web links and the settings
 * preferences name.
 */
package com.bravebex.display;

import android.os.Environment;

public class AppPaths {

	/**
	 * Each directory is built once, when the class loads, from the external storage root, and ends
	 * with a slash so callers can append a bare file name, as BoothRenderer does with TEMP_DIR
	 * plus getStartImageName().
	 */
	public static final String TEMP_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.uglybooth/temp/";
	
	public static final String FILES_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.uglybooth/files/";
	public static final String THUMBS_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.uglybooth/thumbs/";
	public static final String PUBLIC_DIR = Environment.getExternalStorageDirectory() + "/UglyBooth/";
	
	public static final String[] EMPTY_LIST = new String[0];

	private static int SEED_ONE = 923861153;
	private static int SEED_TWO = 65765936;

	public static boolean debugEnabled = false;
	
	/**
	 * Returns the name of the start image
	 * @return image's name
	 */
	public static String getStartImageName() {
		return "start.png";
	}
	
	/**
	 * Returns the name of the camera image
	 * @return image's name
	 */
	public static String getCameraImageName() {
		return "camera.png";
	}
	
	public static String getCopyrightsUrl() {
		return "file:///android_asset/copyrights.html";
	}
		
	public static String getFacebookUrl() {
		return "http://www.facebook.com/exampleapp";
	}
	
	public static String getTwitterUrl() {
		return "http://twitter.com/examplestudio";
	}
	
	/**
	 * Preferences file that BoothRenderer.buildScene reads and updates for its render counter.
	 */
	public static String getSettingsPrefsName() {
		return "uglybooth_settings";
	}
}

/*
 * Shared static settings; MainActivity reads debugMode to gate its logs and uses PLATE_CODE as a
 * prefix for order numbers and login strings.
 */
package com.zalteren.bt;

public class Constant {

	public static Boolean debugMode = true; // 改为true可加日志
	public static String GAME_ZIP_VERSION = "game_code_1.7.5.18111.zip";
	public static int UPDATE_FLAG = 1;
	public static String PLATE_CODE = "super";
}

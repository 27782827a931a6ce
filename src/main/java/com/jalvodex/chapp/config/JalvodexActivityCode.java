/*
 * Fixed integer codes, one per screen, each a distinct multiple of 1000, exposed as shared
 * constants.
 */
package com.jalvodex.chapp.config;

public class JalvodexActivityCode {

	public static final int RESULTCODE_MAIN = 1000;
	public static final int RESULTCODE_SETTING = 2000;
	public static final int RESULTCODE_VIDEO_DETAIL = 3000;
	public static final int RESULTCODE_CHANNEL = 4000;
	public static final int RESULTCODE_SEARCH = 5000;
}

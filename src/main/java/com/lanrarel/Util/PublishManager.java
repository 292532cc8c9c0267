/*
 * Names the publish channels as string constants and reports the one this build targets, fixed at
 * WOLE.
 */
package com.lanrarel.Util;

public class PublishManager {

	public static final String WOLE = "WOLE";

	public static final String WOOBOO = "WOOBOO";
	public static final String MARKET = "MARKET";

	public static final String DEBUG = "DEBUG";

	public static final String LEPHONE = "LEPHONE";

	public static String getCurrentPublishVersion() {

		return WOLE;
	}

}

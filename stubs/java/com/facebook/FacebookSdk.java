// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void sdkInitialize(Context context) {
		initialized = true;
	}

	public static void setApplicationId(String applicationId) {
	}

	public static void setIsDebugEnabled(boolean enabled) {
	}

	public static void setApplicationName(String applicationName) {
	}
}

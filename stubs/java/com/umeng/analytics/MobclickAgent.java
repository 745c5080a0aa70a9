package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves. It only counts the page
 * reports that the app makes; nothing is sent anywhere.
 */
public class MobclickAgent {

    private static boolean debugMode;
    private static int resumed;

    /**
     * The flag is only stored; Umeng's SDK turns on its log output with it.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}

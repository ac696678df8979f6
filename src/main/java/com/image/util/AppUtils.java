/*
 * Static helpers; apart from webPageOpen the only state is the ad counter, which lives in a
 * private SharedPreferences file so that it survives restarts.
 */
package com.image.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Helpers shared by the activities: window set-up, toasts and the interstitial counter, which
 * runs 1, 2, 3 and back to 1 once an ad is shown.
 */
public class AppUtils {
    private static final String PREFS = "app_prefs";
    private static final String AD_COUNTER = "ad_counter";

    /**
     * WebJobActivity clears this when the results page is left.
     */
    public static boolean webPageOpen = false;

    /**
     * Runs before super.onCreate, while window flags can still be set: the screen goes full
     * screen.
     */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int getAdCounter(Context context) {
        // Gives 1 while nothing has been stored yet.
        return prefs(context).getInt(AD_COUNTER, 1);
    }

    public static void setAdCounter(Context context, int count) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // getAdCounter straight after returns the new count.
        prefs(context).edit().putInt(AD_COUNTER, count).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the preferences file readable by this app alone.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

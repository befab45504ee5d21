/*
 * Wraps the private "prefs" SharedPreferences file with typed getters and setters under fixed
 * keys. Every write uses apply, so the new value is visible at once and saved to disk in the
 * background. Unset values read as an empty string, 0 or false. The service and the screens share
 * the send state through it: the running flag, the status number and text, the friend ids and the
 * interval bounds.
 */
package com.tordera.fradsafbtool.h;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings and state. */
public class Prefs {

    /** The sign-in token, which the sign-in screen stores. */
    public static final String TOKEN = "token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Empty means signed out, which is how isLoggedIn reads it.
        return prefs(context).getString(TOKEN, "");
    }

    public static boolean isLoggedIn(Context context) {
        return !getToken(context).isEmpty();
    }

    public static int getSavedMode(Context context) {
        return prefs(context).getInt("send_mode", 0);
    }

    public static void saveSendMode(int mode, Context context) {
        prefs(context).edit().putInt("send_mode", mode).apply();
    }

    public static void setServiceRunning(boolean running, Context context) {
        prefs(context).edit().putBoolean("service_running", running).apply();
    }

    public static boolean isSendingActive(Context context) {
        // Reads the key that setServiceRunning writes.
        return prefs(context).getBoolean("service_running", false);
    }

    public static void setStatusText(String text, Context context) {
        prefs(context).edit().putString("status_text", text).apply();
    }

    public static void saveServiceStatus(int status, Context context) {
        // MassMessagesService stores 1 when it starts and 0 when it ends.
        prefs(context).edit().putInt("service_status", status).apply();
    }

    public static void saveFriendIds(String ids, Context context) {
        // A comma-separated id list, as CommonUtil.joinIds builds it; MassMessagesService splits
        // it again.
        prefs(context).edit().putString("friend_ids", ids).apply();
    }

    public static String getFriendIds(Context context) {
        return prefs(context).getString("friend_ids", "");
    }

    public static int getMinInterval(Context context) {
        // In whole seconds; the service waits between min and max of these, both ends included.
        return prefs(context).getInt("min_interval", 0);
    }

    public static void setMinInterval(int seconds, Context context) {
        prefs(context).edit().putInt("min_interval", seconds).apply();
    }

    public static int getMaxInterval(Context context) {
        return prefs(context).getInt("max_interval", 0);
    }

    public static void setMaxInterval(int seconds, Context context) {
        prefs(context).edit().putInt("max_interval", seconds).apply();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name and gives 0 when the system has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

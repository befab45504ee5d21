/*
 * Stateless helpers for the screens and the request task: encoding a message for sending, turning
 * a failed response into the error dialog, and building id lists. They also handle app and service
 * housekeeping.
 */
package com.tordera.fradsafbtool.g;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tordera.fradsafbtool.Action.Dialogs;
import com.tordera.fradsafbtool.R;
import com.tordera.fradsafbtool.i.LoadingDialogHolder;
import com.tordera.fradsafbtool.i.JsonKeys;

import java.util.ArrayList;

import c.f.a.d.a_2;

public class CommonUtil {

    /** The message as the send request carries it: Base64 of its UTF-8 bytes. */
    public static String encode(String text) {
        // NO_WRAP keeps the Base64 on one line. Example: "Hi" gives the bytes 0x48 0x69, which
        // encode to "SGk=".
        return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void restartApp(Activity activity) {
        // The launch intent of this same package. NEW_TASK together with CLEAR_TASK drops the
        // current back stack, so the app starts again at its launch screen.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against the services the system lists as running. On recent
        // Android versions this list holds only the caller's own services, which includes this
        // app's.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    /** False, with the open dialog replaced by the error dialog, for a failed or empty response. */
    public static boolean handleResponse(String result, Activity activity, LoadingDialogHolder dialog) {
        // Any non-empty text passes; its content is not checked here.
        if (result != null && !result.isEmpty()) return true;
        // The open dialog is closed first so the error shows alone. A null holder is allowed.
        if (dialog != null) dialog.getDialog().dismiss();
        Dialogs.showErrorDialog(activity, activity.getString(R.string.request_failed), null);
        return false;
    }

    public static String joinIds(ArrayList<a_2> friends) {
        StringBuilder ids = new StringBuilder();
        // Every id gets a leading comma, and the first comma is then cut off: ids 1001 and 1002
        // give ",1001,1002" and then "1001,1002". An empty list gives an empty string.
        for (a_2 friend : friends) ids.append(',').append(friend.c(JsonKeys.FRIEND_ID));
        return ids.length() == 0 ? "" : ids.substring(1);
    }
}

package com.zentarel.number.add.sim.phone.recent.details.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zentarel.number.add.sim.phone.recent.details.SplashHomeActivity;

/**
 * Values shared between screens, and the checks every screen makes on start.
 */
public class Share {

    public static boolean isForRecentCall = false;
    public static Bitmap user_image;
    public static String user_name, user_number;
    public static int user_position, fev_position;
    public static boolean fev_activity = false;
    public static boolean isEditContact = false;

    /**
     * True when the app came up through its launcher in this process. Otherwise the system
     * restored this screen after the process died: the app is started anew and this screen ends.
     */
    public static boolean RestartAppStorage(Activity activity) {
        if (SplashHomeActivity.activity != null) {
            return true;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }

    /**
     * Ads show until the remove-ads purchase has been saved.
     */
    public static boolean isNeedToAdShow(Context context) {
        return !SharedPrefs.getBoolean(context, "is_ads_removed");
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}

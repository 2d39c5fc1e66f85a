/*
 * Starts the intents behind the drawer items through startActivity on the given activity, building
 * them from the app's name and its own package name. An action that no app can handle throws
 * ActivityNotFoundException. Sharing goes through a chooser instead.
 */
package com.bralevel.apkbackup.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bralevel.apkbackup.R;

/**
 * The drawer's actions: each starts the intent that hands the user on to another app.
 */
public class Utils {

    private static final String STORE = "https://play.google.com/store/";

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": "
                + STORE + "apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void getFeedback(Activity activity) {
        // A bare mailto: URI leaves the recipient for the user to fill in; the subject is the app
        // name followed by " Feedback".
        Intent feedback = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        feedback.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");
        activity.startActivity(feedback);
    }

    public static void rateApp(Activity activity) {
        // The store page is picked by this app's own package name, so the link follows the
        // package.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(STORE + "apps/details?id=" + activity.getPackageName())));
    }

    public static void moreApp(Activity activity) {
        // Opens the store's search for the publisher's other apps.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(STORE + "search?q=pub:bralevel")));
    }
}

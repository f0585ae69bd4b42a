// Stand-in for the maker's own helper library: rating, sharing and the maker's
// services (tracking, cookies notice, more-apps image), which are absent here.
package com.galvivik.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Only rating and sharing act here, opening the store page or a plain-text share chooser; the
 * other static calls do nothing.
 */
public final class GalvivikLib {

    private GalvivikLib() {
    }

    public static void initializeGalvivikLib(Application application, String trackingId, String fontName) {
    }

    public static void showCookiesView(Activity activity) {
    }

    public static void tryToShowRate(Activity activity, String appName, int iconRes) {
    }

    public static void showRate(Activity activity, String appName, int iconRes) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void share(Activity activity, String appName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    public static void setImageMoreApps(View image, Activity activity) {
    }
}

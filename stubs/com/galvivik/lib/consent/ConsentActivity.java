// Stand-in for the maker's library: its ad-consent screen. With no ad network
// there is nothing to consent to, so it returns RESULT_OK at once.
package com.galvivik.lib.consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ConsentActivity extends Activity {
    public static final int REQUEST_CODE_CONSENT = 4711;

    public static void showConsentActivity(Activity activity, int appNameRes, int iconRes,
            boolean forceShow, boolean underAge) {
        activity.startActivityForResult(new Intent(activity, ConsentActivity.class), REQUEST_CODE_CONSENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}

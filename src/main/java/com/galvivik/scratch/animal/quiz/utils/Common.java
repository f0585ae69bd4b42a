package com.galvivik.scratch.animal.quiz.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvivik.scratch.animal.quiz.R;

public class Common {

    /**
     * Opens the player's mail app with the app's name as subject and the text as body; the player
     * chooses the address.
     */
    public static void sendEmail(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}

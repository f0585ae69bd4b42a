/*
 * Sets up the application process: multidex support before other classes load, then the shared
 * library with a tracking id and a font name.
 */
package com.galvivik.scratch.animal.quiz;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.galvivik.lib.GalvivikLib;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        GalvivikLib.initializeGalvivikLib(this, getString(R.string.ga_trackingId), "game.ttf");
        try {
            // Loads and initialises the AsyncTask class here on the main thread; any failure is
            // swallowed.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {}
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

/*
 * Static helpers for the rest of the app. Some read and write default SharedPreferences keys:
 * coins, the ad flag, the last share time and the chosen logo-name language. Others show the menu
 * fragment and a generic dialog, and load JPEG assets. Game-wide totals come from asking Game's
 * singleton for its entity tree and then summing per-level fields in the callback. Per-world
 * totals are summed directly from a WorldEntity passed in.
 */
package com.galvivik.scratch.animal.quiz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.dialog.GenericDialog;
import com.galvivik.scratch.animal.quiz.fragments.MenuFragment;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.GameScoreListener;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {

    public static void addCoins(int coins, Context context){
        // Read, add, write. A negative argument subtracts and nothing clamps the result. apply()
        // updates the in-memory value at once and writes to disk later.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int actualCoins = preferences.getInt("pref_coins", 0);
        actualCoins += coins;
        preferences.edit().putInt("pref_coins", actualCoins).apply();
    }

    public static boolean isAdsRemove(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences.getBoolean("pref_remove_ads", false)) {
            return true;
        }
        return false;
    }

    public static Long timeToNextShare(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastDate = preferences.getLong("pref_date_share_app", 0);
        long diff = new Date().getTime() - lastDate;
        // Long division truncates to whole hours; 90 minutes gives 1. With no stored time the
        // default 0 is used, so the result is the hours since the epoch.
        return diff / Game.MILLIS_AN_HOUR;
    }

    public static void setMenuFragment(FragmentManager fragmentManager){
        // Flushes pending commits so that findFragmentByTag sees a menu fragment that was added
        // but not yet executed. The existing instance is reused rather than a second one being
        // created.
        fragmentManager.executePendingTransactions();
        Fragment currentFragment = fragmentManager.findFragmentByTag("MenuFragment");
        if(currentFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, new MenuFragment(), "MenuFragment");
            ft.addToBackStack("MenuFragment");
            ft.commit();
        }else {
            fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment, "MenuFragment").addToBackStack("MenuFragment").commit();
        }
    }

    public static int randInt(int min, int max) {
        // Usually this can be a field rather than a method variable
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    public static void setGenericDialog(String mainText, String btn1Text, String btn2Text, GenericDialogListener dialogListener, FragmentManager fragmentManager){
        GenericDialog genericDialog = new GenericDialog();
        // Non-cancelable, so the dialog closes only through its buttons, which report to
        // dialogListener.
        genericDialog.setCancelable(false);
        genericDialog.setDataChangedListener(mainText, btn1Text, btn2Text, dialogListener);
        genericDialog.show(fragmentManager, "dialog_fragment");
    }
    public static Drawable getAssetImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        // Looks under assets/drawable/ and always appends .jpg, so filename takes no extension. A
        // missing file throws IOException from open.
        InputStream buffer = new BufferedInputStream(assets.open("drawable/" + filename + ".jpg"));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        buffer.close();
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

    public static void setCoins(android.widget.TextView coinsTextView, Activity activity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        coinsTextView.setText(Integer.toString(preferences.getInt("pref_coins", 0)));
    }

    /**
     * Get stars from all levels
     * @param context
     * @param gameScoreListener
     */
    public static void calculateGameStars(Context context, final GameScoreListener gameScoreListener){
        // The tree may come back at once from the cache or later after loading. The listener is
        // called inside the callback either way.
        Game.getInstance().getGameEntity(context, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                // Any exception, such as a null entity when loading failed, is swallowed, and the
                // listener is then never called.
                try {
                    int result = 0;
                    for (WorldEntity worldEntity : gameEntity.worldEntityList) {
                        for(LevelEntity levelEntity: worldEntity.levelEntityList){
                            result += levelEntity.stars;
                        }
                    }
                    gameScoreListener.onGameScoreGot(result);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void gameScore(Context context, final GameScoreListener gameScoreListener) {
        // Sums level scores with no try, so a null tree throws inside the callback.
        Game.getInstance().getGameEntity(context, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                int score = 0;
                for(WorldEntity worldEntity:gameEntity.worldEntityList){
                    for(LevelEntity levelEntity: worldEntity.levelEntityList){
                        score += levelEntity.score;
                    }
                }
                gameScoreListener.onGameScoreGot(score);
            }
        });
    }

    public static int worldScore(WorldEntity worldEntity){
        int score = 0;
        for(LevelEntity levelEntity : worldEntity.levelEntityList){
            score+=levelEntity.score;
        }
        return score;
    }

    public static int worldLogosCompleted(WorldEntity worldEntity){
        int logosCompleted = 0;
        for(LevelEntity levelEntity : worldEntity.levelEntityList){
            logosCompleted += levelEntity.logosCompleted;
        }
        return logosCompleted;
    }

    public static int worldLogosFailed(WorldEntity worldEntity){
        int logosFailed = 0;
        for(LevelEntity levelEntity : worldEntity.levelEntityList){
            logosFailed += levelEntity.logosFailed;
        }
        return logosFailed;
    }

    /**
     * Check whether the current time is past a fixed point in time
     * @return true if the current time is later, or on error
     */
    public static boolean isItNextWeek(){
        try{
            // Both values are compared as floats. Any exception, and any time past this fixed
            // point, returns true.
            Float nextTime = 1413237600000f;
            Float currentDate = Long.valueOf(System.currentTimeMillis()).floatValue();
            if(currentDate > nextTime){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return true;
        }
    }

    /** Get arrayNames, translate all logo names to actual language (name id) (us-en + de + fr + es + it + pt) **/
    public static String[] getArrayNamesLanguage(Context context){
        String[] result = {};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string means no language was chosen, so the device locale's language code is
        // used instead.
        String language = prefs.getString("PREF_LANGUAGE_SELECTED", "");
        if(language.equals("")){
            language = Locale.getDefault().getLanguage();
        }
        // Arrays resolves to a class in this package, not java.util.Arrays. Any code other than
        // the five listed cases falls back to the English names.
        switch (language) {
            case "en":
                result = Arrays.logo_en;
                break;
            case "de":
                result = Arrays.logo_de;
                break;
            case "fr":
                result = Arrays.logo_fr;
                break;
            case "es":
                result = Arrays.logo_es;
                break;
            case "it":
                result = Arrays.logo_it;
                break;
            case "pt":
                result = Arrays.logo_pt;
                break;
            default:
                result = Arrays.logo_en;
                break;
        }
        return result;
    }

    /**
     * Set language names selected
     */
    public static void setLanguageNames(Context context, String language){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores a language code that the switch in getArrayNamesLanguage reads on its next call.
        // Codes it does not list resolve to the English names.
        prefs.edit().putString("PREF_LANGUAGE_SELECTED", language).apply();
    }

    /**
     * Get language names selected
     * @return the selected language, or the device language if none is set
     */
    public static String getLanguageNames(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString("PREF_LANGUAGE_SELECTED", "");
        if(language.equals("")){
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    /**
     * Lowercases with the default locale and capitalizes the first letter of each space-separated
     * token. A trailing space is always left, so "GREY wolf" becomes "Grey Wolf ". Runs of spaces
     * yield empty tokens, and those add extra spaces.
     */
    public static String nameCase(String string){
        string = string.toLowerCase();
        String caps = "";
        String[] tokens = string.split(" ");
        for (String token : tokens) {
            char[] chars = token.trim().toCharArray();
            if (chars.length > 0) {
                chars[0] = Character.toUpperCase(chars[0]);
            }
            caps += new String(chars) + " ";
        }
        return caps;
    }

}

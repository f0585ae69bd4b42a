/*
 * Hosts the main menu and the world picker as fragments in one content frame, and routes between
 * them and the other screens. A new game first checks the pref_how_to_play_shown1 flag. If the
 * flag is unset, it opens HowToPlayActivity for a result, and that result comes back through
 * onActivityResult to startGame. The back key returns to the menu fragment, or closes the app once
 * the menu is already showing. On create the activity also starts the ad banner and seeds the coin
 * balance.
 */
package com.galvivik.scratch.animal.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.animal.quiz.fragments.MenuFragment;
import com.galvivik.scratch.animal.quiz.fragments.WorldsFragment;
import com.galvivik.scratch.animal.quiz.utils.Utils;

public class MenuActivity extends FragmentActivity {
    private static final String NEW_GAME_FRAGMENT = "NewGameFragment";
    public static final String MENU_FRAGMENT = "MenuFragment";
    public static final String TAG = "MenuActivity";

    public static final int RC_MAIN_ACTIVITY = 10001;
    public static final int RC_HOW_TO_PLAY = 10002;

    public boolean isDoingTurn = false;
    public boolean showRoundScreen=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        // After a recreate the fragment manager restores the menu fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, new MenuFragment(), MENU_FRAGMENT);
            transaction.addToBackStack(MENU_FRAGMENT);
            transaction.commit();
        }

        // The banner is requested only inside the completion callback, once the ad library has
        // finished initialising.
        AdsSelector.getInstance().initAdmob(this, "pref_remove_ads", getString(R.string.admob_banner_id), new AdsSelector.OnInitCompleteListener() {
            @Override
            public void onInitCompleteListener() {
                AdsSelector.getInstance().showBanner(MenuActivity.this);
            }
        });

        ifItsFirstLaunch();
    }

    private void ifItsFirstLaunch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // -10 marks that no coin value has been stored yet
        int coins = sharedPreferences.getInt("pref_coins", -10);
        // On a fresh install getInt returns -10 and 20 starting coins are stored; any stored
        // balance, including 0, is left alone.
        if (coins == -10) sharedPreferences.edit().putInt("pref_coins", 20).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A result for RC_MAIN_ACTIVITY puts the menu fragment back and raises showRoundScreen.
        if (requestCode == RC_MAIN_ACTIVITY){
            Utils.setMenuFragment(getSupportFragmentManager());
            showRoundScreen = true;
        }
        // Any result from the tutorial starts the game, whatever the response code.
        if (requestCode == RC_HOW_TO_PLAY){
            startGame();
        }
    }

    /**
     * The coin and shop handlers both open ShopActivity; neither reads its View parameter.
     */
    public void onClickCoins(View v){
        Intent i = new Intent(this, ShopActivity.class);
        startActivity(i);
    }


    public void onClickShop(View v) {
        Intent i = new Intent(this, ShopActivity.class);
        startActivity(i);
    }

    public void onClickNewGame(View v) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getBoolean("pref_how_to_play_shown1", false) == true) {
            startGame();
        }else{
            Intent i = new Intent(this, HowToPlayActivity.class);
            startActivityForResult(i, RC_HOW_TO_PLAY);
        }
    }

    public void startGame(){
        // A fragment already tagged NEW_GAME_FRAGMENT is reused; otherwise a fresh WorldsFragment
        // gets that tag. Either way it replaces the frame and is pushed onto the back stack.
        Fragment newGameFragment = getSupportFragmentManager().findFragmentByTag(NEW_GAME_FRAGMENT);
        if (newGameFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newGameFragment, NEW_GAME_FRAGMENT)
                    .addToBackStack(NEW_GAME_FRAGMENT).commit();
        } else {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, new WorldsFragment(), NEW_GAME_FRAGMENT).addToBackStack(NEW_GAME_FRAGMENT).commit();
        }
    }


    public void reloadWorlds() {
        // Pending commits run first, so the tag lookup sees fragments added by transactions that
        // have not yet executed.
        getSupportFragmentManager().executePendingTransactions();
        Fragment newGameFragment = getSupportFragmentManager().findFragmentByTag(NEW_GAME_FRAGMENT);
        if (newGameFragment != null)
            getSupportFragmentManager().beginTransaction().remove(newGameFragment).commit();

        // Re-enters the new-game path with a null view, which onClickNewGame does not read, so the
        // tutorial check runs again.
        onClickNewGame(null);
    }


    @Override
    public void onBackPressed() {
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT);
        // super is not called, so the system never pops the back stack here; the app closes only
        // from the visible menu.
        if (menuFragment != null && menuFragment.isVisible())
            finish();
        else
            Utils.setMenuFragment(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Written on every resume, not only on the first launch, so it holds the time this screen
        // was last brought to the front.
        preferences.edit().putLong("PREF_TIME_LAST_LAUNCH", System.currentTimeMillis()).apply();

        GalvivikLib.showCookiesView(this);
        GalvivikLib.tryToShowRate(this, getString(R.string.app_name), R.drawable.ic_launcher);
    }
}

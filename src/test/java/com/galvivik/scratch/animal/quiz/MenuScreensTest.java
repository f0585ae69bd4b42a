/*
 * Tests the main menu and the screens and dialogs it opens, each starting from a fresh app start.
 * The helpers read Robolectric's records: the resource a drawable was made from, whether the menu
 * fragment is visible, and the next activity the app started. Coins and choices are checked in the
 * shared preferences as well as on screen.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.galvivik.scratch.animal.quiz.utils.Arrays;
import com.galvivik.scratch.animal.quiz.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The menu and the screens it opens, each from the app's start. */
public class MenuScreensTest extends AppTest {

    /**
     * The drawable resource id the language button was given, used to tell which flag shows.
     */
    private static int flag(Activity menu) {
        return shadowOf(((ImageView) menu.findViewById(R.id.btnLanguage)).getDrawable()).getCreatedFromResId();
    }

    private static boolean menuShown(MenuActivity menu) {
        // True when the menu's own fragment, not another screen, is the one visible.
        return menu.getSupportFragmentManager().findFragmentByTag(MenuActivity.MENU_FRAGMENT).isVisible();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls match starts in
        // the order they happened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuGivesCoinsOnFirstLaunchOnlyShowsTheFlagAndHandlesBack() {
        startApp();
        // Changed after the first launch, so a newly built menu must show these values rather than
        // grant the starting coins again.
        prefs().edit().putInt("pref_coins", 5).putString("PREF_LANGUAGE_SELECTED", "it").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu shows the stored 5, not a fresh 20.
        assertEquals("5", text(menu, R.id.txtCoins));
        assertEquals(R.drawable.ic_it, flag(menu));

        click(menu, R.id.lyMenuSettings);
        // Back from settings returns to the menu fragment without leaving.
        back(menu);
        assertTrue(menuShown(menu));
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        // Back from the menu itself finishes the activity.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void languageChoiceIsStoredAndFollowedByFlagAndNames() {
        MenuActivity menu = startApp().get();
        assertEquals(R.drawable.ic_en, flag(menu));
        click(menu, R.id.btnLanguage);
        click(menu, R.id.ly_lan_de);
        // The language choice is stored, the menu comes back, and both the flag and the name table
        // follow it.
        assertEquals("de", prefs().getString("PREF_LANGUAGE_SELECTED", ""));
        assertTrue(menuShown(menu));
        assertEquals(R.drawable.ic_de, flag(menu));
        assertArrayEquals(Arrays.logo_de, Utils.getArrayNamesLanguage(menu));
    }

    @Test
    public void settingsStoreSoundAndOpenInstructionsAndMail() {
        MenuActivity menu = startApp().get();
        click(menu, R.id.lyMenuSettings);
        CheckBox sound = menu.findViewById(R.id.checkBoxSound);
        assertTrue(sound.isChecked());
        // Clicking the checkbox stores the new setting right away.
        sound.performClick();
        assertFalse(prefs().getBoolean("pref_sound_on", true));
        back(menu);
        click(menu, R.id.lyMenuSettings);
        // Reopened settings read the stored value back into the checkbox.
        assertFalse(((CheckBox) menu.findViewById(R.id.checkBoxSound)).isChecked());

        click(menu, R.id.lySettInstructions);
        assertEquals(HowToPlayActivity.class.getName(), started(menu));
        click(menu, R.id.lySettMail);
        // The mail intent is wrapped in a chooser, so the real one sits in its EXTRA_INTENT extra.
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries no address.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(menu.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateAndShareOpenStorePageShareTextAndShop() {
        MenuActivity menu = startApp().get();
        click(menu, R.id.lyMenuRateShare);
        // The rate and share screen shows the starting 20 coins.
        assertEquals("20", text(menu, R.id.txtCoins));
        click(menu, R.id.ly_rating);
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.galvivik.scratch.animal.quiz", rate.getDataString());
        click(menu, R.id.ly_share);
        // Share is also wrapped in a chooser.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(menu.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        click(menu, R.id.ly_more_icons_ref_menu);
        assertEquals(ShopActivity.class.getName(), started(menu));
    }

    @Test
    public void removeAdsTakes100CoinsOrPointsToTheShop() {
        MenuActivity menu = startApp().get();
        // 30 coins is below the 100 the purchase takes.
        prefs().edit().putInt("pref_coins", 30).commit();
        click(menu, R.id.lyMenuRemoveAds_);
        View dialog = dialog(menu, "removeAdsDialog_fragment");
        // With too few coins the buy button is hidden and the shop link is shown instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnGetItBrush).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyInsufficientCoins).getVisibility());
        click(dialog, R.id.btnGetMoreCoinsBrush);
        assertEquals(ShopActivity.class.getName(), started(menu));

        prefs().edit().putInt("pref_coins", 150).commit();
        click(menu, R.id.lyMenuRemoveAds_);
        dialog = dialog(menu, "removeAdsDialog_fragment");
        assertEquals(View.GONE, dialog.findViewById(R.id.lyInsufficientCoins).getVisibility());
        click(dialog, R.id.btnGetItBrush);
        // 150 − 100 = 50 coins are left.
        assertEquals(50, prefs().getInt("pref_coins", 0));
        assertTrue(Utils.isAdsRemove(menu));
        // A second click on the same button, with ads already removed, finishes the menu and
        // starts a new one.
        click(dialog, R.id.btnGetItBrush);
        assertTrue(menu.isFinishing());
        MenuActivity restarted = follow(menu, MenuActivity.class).get();
        click(restarted, R.id.lyMenuRemoveAds_);
        // The restarted menu no longer opens the remove-ads dialog.
        assertNull(restarted.getSupportFragmentManager().findFragmentByTag("removeAdsDialog_fragment"));
    }

    @Test
    public void firstNewGameShowsTheTutorialThenTheWorlds() {
        MenuActivity menu = startApp().get();
        clickText(menu, R.string.new_game);
        Intent tutorial = shadowOf(menu).getNextStartedActivity();
        HowToPlayActivity how = Robolectric.buildActivity(HowToPlayActivity.class, tutorial).setup().get();
        // The first click shows the tutorial's second page with the hint prices of 1, 2 and 3
        // coins.
        click(how, R.id.btnInstructions);
        assertEquals(View.VISIBLE, how.findViewById(R.id.ly_tutorial_ref2).getVisibility());
        assertTrue(text(how, R.id.txtScratchAgain).endsWith("(1 coin)"));
        assertTrue(text(how, R.id.txtFreezerTime).endsWith("(2 coins)"));
        assertTrue(text(how, R.id.txtRemove3).endsWith("(3 coins)"));
        // The second click finishes the tutorial with RESULT_OK.
        click(how, R.id.btnInstructions);
        assertTrue(how.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(how).getResultCode());

        // Handing that result back to the menu makes it show the worlds pager.
        shadowOf(menu).receiveResult(tutorial, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findViewById(R.id.pager).isShown());
        back(menu);
        clickText(menu, R.string.new_game);
        // A second New Game skips the tutorial and starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.findViewById(R.id.pager).isShown());
    }
}

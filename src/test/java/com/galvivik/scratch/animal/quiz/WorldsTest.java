/*
 * Robolectric tests for the worlds pager of MenuActivity and the dialogs it opens. Each test seeds
 * level progress through level(world, index) or coins through shared preferences, then taps views.
 * It checks texts, drawable ids, visibility, static fields on Game and the started-activity queue
 * of the shadow activity. After restartProcess the tests read the game's lists again, to show what
 * was saved rather than only held in memory.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The worlds screen, unlocking a world and the level dialog, each from the app's start. */
public class WorldsTest extends AppTest {

    /**
     * Gives the drawable resource id an ImageView was set from, read through its Robolectric
     * shadow, so asserts can compare it with R.drawable ids; the id must name an ImageView.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes only the given object's fields; the last test calls UtilsDB.updateLevel afterwards
     * when the values must also be stored.
     */
    private static void setLevel(LevelEntity level, int stars, int score, int right, int wrong) {
        level.stars = stars;
        level.score = score;
        level.logosCompleted = right;
        level.logosFailed = wrong;
    }

    @Test
    public void worldsShowStarsFiguresLocksAndOpenAWorldByStars() {
        startApp();
        setLevel(level(0, 0), 3, 400, 16, 0);
        level(0, 1).setBlock(false);
        setLevel(level(0, 1), 3, 300, 14, 2);
        setLevel(level(0, 2), 1, 50, 5, 11);
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        prefs().edit().putBoolean("pref_how_to_play_shown1", true).commit();
        clickText(menu, R.string.new_game);

        ViewPager pager = menu.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Stars add up over the three levels, 3 + 3 + 1 = 7, out of 36, and the text keeps a
        // trailing space.
        assertEquals("7/36 ", text(menu, R.id.txtStars));
        View world1 = worldPage(menu, 1);
        // World 1 sums its levels: score 400 + 300 + 50 = 750, right answers 16 + 14 + 5 = 35,
        // wrong ones 0 + 2 + 11 = 13.
        assertEquals("750", text(world1, R.id.txtWorldScore));
        assertEquals("35", text(world1, R.id.txtLogosCompletedWorld));
        assertEquals("13", text(world1, R.id.txtLogosFailedWorld));
        // Level 1 has 3 stars, so its third star is on; level 3 has 1, so its second is off.
        assertEquals(R.drawable.ic_rating, image(world1, R.id.imgStar1_3));
        assertEquals(R.drawable.ic_rating_off, image(world1, R.id.imgStar3_2));
        assertEquals(View.GONE, world1.findViewById(R.id.imgBlock2).getVisibility());
        assertEquals(View.VISIBLE, world1.findViewById(R.id.imgBlock3).getVisibility());
        assertEquals(View.GONE, world1.findViewById(R.id.ly_world_block).getVisibility());

        pager.setCurrentItem(1);
        // Runs the page-change work queued on the main looper, so Game.WORLD_SELECTED and the dots
        // are updated before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Game.WORLD_SELECTED);
        assertEquals(R.drawable.ic_dot_select, image(menu.getWindow().getDecorView(), R.id.imgDot1));
        assertEquals(R.drawable.ic_dot_no_select, image(menu.getWindow().getDecorView(), R.id.imgDot0));
        View world2 = worldPage(menu, 2);
        assertEquals(View.VISIBLE, world2.findViewById(R.id.ly_world_block).getVisibility());
        // World 2 stays locked at 7 stars and shows 8 as the count it needs.
        assertEquals("8", text(world2, R.id.txtStarsNeeded));

        level(0, 2).stars = 2;
        // Raising level 3 to 2 stars gives 8 in total; pausing and resuming lets the screen count
        // again, which lifts world 2's lock.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8/36 ", text(menu, R.id.txtStars));
        assertEquals(View.GONE, worldPage(menu, 2).findViewById(R.id.ly_world_block).getVisibility());
    }

    @Test
    public void unlockingAWorldTakes100CoinsAndIsSavedOrOffersTheShop() throws Exception {
        MenuActivity menu = openWorlds().get();
        prefs().edit().putInt("pref_coins", 50).commit();
        click(worldPage(menu, 2), R.id.btnUnlock);
        View dialog = dialog(menu, "unlockLevelDialog");
        // With 50 coins, below the 100 an unlock costs, the unlock button is hidden and the shop
        // button opens ShopActivity.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnUnlockDialog).getVisibility());
        click(dialog, R.id.btnGetMoreCoinsUnlock);
        assertEquals(ShopActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        prefs().edit().putInt("pref_coins", 130).commit();
        click(worldPage(menu, 2), R.id.btnUnlock);
        dialog = dialog(menu, "unlockLevelDialog");
        click(dialog, R.id.btnUnlockDialog);
        // 130 - 100 = 30 coins remain after the unlock.
        assertEquals(30, prefs().getInt("pref_coins", 0));
        click(dialog, R.id.btnGetMoreCoinsUnlock);
        // The ShopActivity intent was already taken from the queue above, so null here shows the
        // used dialog's shop button started nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(View.GONE, worldPage(menu, 2).findViewById(R.id.ly_world_block).getVisibility());

        restartProcess();
        // Page 2's unlock shows up in worldEntityList[1] after the restart, while the next world
        // stays locked.
        assertFalse(game().worldEntityList[1].isBlock());
        assertTrue(game().worldEntityList[2].isBlock());
    }

    @Test
    public void rotationKeepsEachWorldPageAndClosesTheUnlockDialog() throws Exception {
        ActivityController<MenuActivity> controller = openWorlds();
        prefs().edit().putInt("pref_coins", 130).commit();
        click(worldPage(controller.get(), 2), R.id.btnUnlock);
        // Recreating the activity, as a rotation does, must drop the open unlock dialog and
        // rebuild both pages with their locks and needed stars.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MenuActivity menu = controller.get();
        assertEquals("8", text(worldPage(menu, 2), R.id.txtStarsNeeded));
        assertEquals(View.GONE, worldPage(menu, 1).findViewById(R.id.ly_world_block).getVisibility());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("unlockLevelDialog"));

        click(worldPage(menu, 2), R.id.btnUnlock);
        click(dialog(menu, "unlockLevelDialog"), R.id.btnUnlockDialog);
        click(dialog(menu, "unlockLevelDialog"), R.id.btnGetMoreCoinsUnlock);
        assertEquals(View.GONE, worldPage(menu, 2).findViewById(R.id.ly_world_block).getVisibility());
        assertEquals(30, prefs().getInt("pref_coins", 0));
    }

    @Test
    public void levelDialogShowsFiguresLockPlaysOnAndResetsAfterConfirmation() throws Exception {
        MenuActivity menu = openWorlds().get();
        setLevel(level(0, 0), 1, 90, 10, 3);
        UtilsDB.updateLevel(menu, level(0, 0));
        // Level 2 is still locked, so its dialog shows the lock and keeps the button row
        // invisible.
        click(worldPage(menu, 1), R.id.lySubWorld2);
        View dialog = dialog(menu, "infoLevelDialog");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_level_block).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ly_buttons_info_level).getVisibility());
        click(dialog, R.id.imgQuit);

        click(worldPage(menu, 1), R.id.lySubWorld1);
        dialog = dialog(menu, "infoLevelDialog");
        // 10 right + 3 wrong = 13 of the 16 answers; playing on sets Game.SUBLEVEL_SELECTED to
        // that same 13.
        assertEquals("13/16", text(dialog, R.id.txtSubLevelsCompleted));
        assertEquals("90", text(dialog, R.id.txtScoreInfoLevel));
        assertEquals("10", text(dialog, R.id.txtLogosCompleted));
        assertEquals("3", text(dialog, R.id.txtLogosFailed));
        assertEquals("Level 1", text(dialog, R.id.txtLevelUp));
        assertEquals(R.drawable.ic_rating, image(dialog, R.id.imgStarInfoLeve1));
        assertEquals(R.drawable.ic_rating_off, image(dialog, R.id.imgStarInfoLeve2));
        click(dialog, R.id.btnPlayLevel);
        assertEquals(13, Game.SUBLEVEL_SELECTED);
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

        // Set in memory only; 10 + 6 = 16 answers fill the level, so the dialog hides the play
        // button.
        level(0, 0).logosFailed = 6;
        click(worldPage(menu, 1), R.id.lySubWorld1);
        dialog = dialog(menu, "infoLevelDialog");
        assertEquals(View.GONE, dialog.findViewById(R.id.btnPlayLevel).getVisibility());
        click(dialog, R.id.btnReset);
        click(dialog(menu, "dialog_fragment"), R.id.btn2Cancel);
        assertEquals(10, level(0, 0).logosCompleted);
        click(dialog, R.id.btnReset);
        // The reset rebuilds the pager, so the old view is kept in order to wait until a
        // different, non-null one is in place before its score is read.
        View oldPager = menu.findViewById(R.id.pager);
        click(dialog(menu, "dialog_fragment"), R.id.btn2Ok);
        waitUntil(() -> menu.findViewById(R.id.pager) != oldPager && menu.findViewById(R.id.pager) != null);
        assertEquals("0", text(worldPage(menu, 1), R.id.txtWorldScore));

        restartProcess();
        LevelEntity reset = level(0, 0);
        // After the restart every figure of level 1 is 0, and it stays unlocked.
        assertEquals(0, reset.stars + reset.score + reset.logosCompleted + reset.logosFailed);
        assertFalse(reset.isBlock());
    }
}

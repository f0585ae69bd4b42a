/*
 * Drives rounds of the first level of world 1 under Robolectric. play() writes the chosen right
 * and wrong counts into that level and saves them, opens it from the worlds screen and follows
 * into the game screen. Tests then press answers and move the main looper's clock forward to run
 * the countdown. They check the result dialog, coins and prefs, and what a restarted process reads
 * back. Game.SUBLEVEL_SELECTED is static state shared with the game code, and answer() reads it,
 * so answer() only finds the right button for the round currently shown.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;
import com.galvivik.scratch.animal.quiz.utils.ScratchView;
import com.galvivik.scratch.animal.quiz.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Rounds of the first level, each game started from the app's start through the level dialog's Play. */
public class GameActivityTest extends AppTest {
    /**
     * Order matters only for wrong picks: answer(game, false) returns the first non-matching
     * button in this order.
     */
    private static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
    /**
     * Kept after play() returns so the last-round test can pause and resume the worlds screen once
     * the game has finished.
     */
    private ActivityController<MenuActivity> menu;

    /** Plays the first level of world 1 after its counts were set and saved. */
    private GameActivity play(int right, int wrong) {
        menu = openWorlds();
        // The saved completed count picks the round that opens: play(11, 0) starts at sublevel
        // index 11, and play(15, 0) at the last of the sixteen.
        LevelEntity level = level(0, 0);
        level.logosCompleted = right;
        level.logosFailed = wrong;
        // Saved before the level is opened, so the level dialog and the game read the changed
        // counts.
        UtilsDB.updateLevel(menu.get(), level);
        click(worldPage(menu.get(), 1), R.id.lySubWorld1);
        click(dialog(menu.get(), "infoLevelDialog"), R.id.btnPlayLevel);
        return follow(menu.get(), GameActivity.class).get();
    }

    /**
     * The main looper is paused in these tests, so posted timer ticks run only when its clock is
     * moved; a 20-second round idled 3 s shows "17".
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The answer button with the right name, or one with a wrong one. */
    private static Button answer(GameActivity game, boolean right) {
        // Looks up the logo of the round the game shows, then its name in the current language,
        // formatted the way the buttons show it.
        int logo = level(0, 0).subLevelEntityList[Game.SUBLEVEL_SELECTED].logo;
        String name = Utils.nameCase(Utils.getArrayNamesLanguage(game)[logo]);
        for (int id : ANSWERS) {
            Button button = game.findViewById(id);
            // Comparing the match with the flag returns the matching button for true and the first
            // non-matching one for false.
            if (button.getText().toString().equals(name) == right) return button;
        }
        throw new AssertionError("no such answer");
    }

    private static void press(View view) {
        // performClick returns true only when a click listener ran; the idle then runs whatever
        // the click posted, such as showing a dialog.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View result(GameActivity game) {
        return dialog(game, "levelCompletedDialog");
    }

    @Test
    public void rightAnswerScoresSecondsLeftIsSavedAndNextPlaysTheFollowingSublevel() throws Exception {
        GameActivity game = play(11, 0);
        assertEquals(11, Game.SUBLEVEL_SELECTED);
        Set<String> answers = new HashSet<>();
        for (int id : ANSWERS) answers.add(text(game, id));
        // Four distinct texts make the right button unique for answer().
        assertEquals(4, answers.size());
        idleSeconds(3);
        // 20 seconds at the start of a first-level round, minus the 3 idled.
        assertEquals("17", text(game, R.id.txtTime));

        press(answer(game, true));
        View result = result(game);
        // With 17 seconds left, the expected score is 85.
        assertEquals(game.getString(R.string.score) + " 85", text(result, R.id.txtScoreTot));
        assertEquals(answer(game, true).getText().toString(), text(result, R.id.txtGuess));
        assertNotNull(((ImageView) result.findViewById(R.id.img_logo_lvl_completed)).getDrawable());
        // The completed count goes from the saved 11 to 12.
        assertEquals("12", text(result, R.id.txtLogosCompleted));
        press(result.findViewById(R.id.btnNextLevel));
        assertEquals(12, Game.SUBLEVEL_SELECTED);
        // The next round restarts the countdown at a full 20.
        assertEquals("20", text(game, R.id.txtTime));
        // Throws unless the new round's name is among its buttons.
        answer(game, true);

        // Reading the level after a restart checks what was written to storage, not only what the
        // screen shows.
        restartProcess();
        LevelEntity saved = level(0, 0);
        assertEquals(12, saved.logosCompleted);
        assertEquals(85, saved.score);
        assertEquals(2, saved.stars);
    }

    @Test
    public void wrongAnswerAndTimeOutScoreNothingAndCountAsWrong() throws Exception {
        GameActivity game = play(0, 0);
        press(answer(game, false));
        // A wrong answer hides the score line instead of showing zero.
        assertEquals(View.GONE, result(game).findViewById(R.id.txtScoreTot).getVisibility());
        press(result(game).findViewById(R.id.btnNextLevel));
        // Letting the full 20 seconds run out ends the second round without an answer.
        idleSeconds(20);
        assertEquals("0", text(game, R.id.txtTime));
        // The wrong answer and the timeout each count as a failure, 0 + 2.
        assertEquals("2", text(result(game), R.id.txtLogosFailed));

        restartProcess();
        assertEquals(2, level(0, 0).logosFailed);
        assertEquals(0, level(0, 0).score);
    }

    @Test
    public void scratchingStopsAtTheAllowanceAndScratchAgainBuysMore() {
        GameActivity game = play(0, 0);
        ScratchView scratch = game.findViewById(R.id.scratchView);
        scratchEverywhere(scratch);
        // The share of the cover one round allows; 0.4 in world 1 level 1.
        double share = Game.getInstance().getPercentage();
        // Scratching every row uncovers no more than the allowance.
        assertEquals(share, scratch.getUncoveredShare(), 0.01);

        click(game, R.id.btnScratchAgain);
        // One coin is taken for Scratch Again, 20 to 19.
        assertEquals("19", text(game, R.id.txtCoins));
        scratchEverywhere(scratch);
        // Each purchase adds one more allowance, so the second pass stops at twice the share.
        assertEquals(2 * share, scratch.getUncoveredShare(), 0.01);
    }

    private static void scratchEverywhere(ScratchView view) {
        // Zero width or height would mean the view was never laid out, and the strokes would hit
        // nothing.
        float width = view.getWidth(), height = view.getHeight();
        assertTrue(width > 0 && height > 0);
        for (int row = 0; row < 20; row++) {
            // Twenty horizontal strokes through row centres; a height of 400 gives y = 10, 30, …
            // 390.
            float y = (row + 0.5f) * height / 20;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width - 1, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width - 1, y, 0));
        }
    }

    @Test
    public void hintsArePaidForAndTakeNothingWithTooFewCoins() {
        GameActivity game = play(0, 0);
        // Two coins are too few for removing three answers but exactly enough to freeze time.
        prefs().edit().putInt("pref_coins", 2).commit();
        click(game, R.id.btnRemoveThree);
        assertEquals(game.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("pref_coins", 0));
        // Nothing was removed, so every answer stays visible.
        for (int id : ANSWERS) assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());

        click(game, R.id.btnFreezeTime);
        // Freezing costs both coins, 2 to 0.
        assertEquals("0", text(game, R.id.txtCoins));
        idleSeconds(5);
        // Five idle seconds leave the frozen timer at its full 20.
        assertEquals("20", text(game, R.id.txtTime));

        prefs().edit().putInt("pref_coins", 3).commit();
        click(game, R.id.btnRemoveThree);
        // Removing three costs exactly 3 coins, 3 to 0.
        assertEquals(0, prefs().getInt("pref_coins", -1));
        for (int id : ANSWERS) {
            View button = game.findViewById(id);
            // The wrong answers become INVISIBLE and keep their space, so the layout does not
            // move.
            assertEquals(button == answer(game, true) ? View.VISIBLE : View.INVISIBLE, button.getVisibility());
        }
    }

    @Test
    public void lastRoundOpensTheNextLevelAndReturnsToTheWorldsWithTheStars() throws Exception {
        // Index 15 is the last of the sixteen rounds.
        GameActivity game = play(15, 0);
        press(answer(game, true));
        // On the last round the result dialog's next button reads Finish.
        assertEquals(game.getString(R.string.finish), text(result(game), R.id.btnNextLevel));
        View completed = dialog(game, "InfoLevelDialogCompleted");
        // A level-completed dialog opens over the result with all sixteen done and three stars.
        assertEquals("16/16", text(completed, R.id.txtSubLevelsCompleted));
        assertEquals(R.drawable.stars_big_3_on,
                shadowOf(((ImageView) completed.findViewById(R.id.imgStarInfoLeve1)).getDrawable()).getCreatedFromResId());
        press(completed.findViewById(R.id.lyQuit));
        press(result(game).findViewById(R.id.btnNextLevel));
        // Finish closes the game and returns to the worlds screen under it.
        assertTrue(game.isFinishing());

        // Resuming the menu makes it refresh the star count and the lock images from stored data.
        menu.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/36 ", text(menu.get(), R.id.txtStars));
        // The second level's lock image is gone.
        assertEquals(View.GONE, worldPage(menu.get(), 1).findViewById(R.id.imgBlock2).getVisibility());
        restartProcess();
        // After a restart the second level is still stored as open.
        assertFalse(level(0, 1).isBlock());
    }

    @Test
    public void backAsksBeforeQuittingAndTheMenuTogglesSound() {
        GameActivity game = play(0, 0);
        back(game);
        // The exit dialog pauses the countdown, which stays at 20 for 5 seconds.
        idleSeconds(5);
        assertEquals("20", text(game, R.id.txtTime));
        press(dialog(game, "exitGameDialog").findViewById(R.id.btnMenuNoExit));
        idleSeconds(1);
        // Answering No resumes it, so one second later it shows 19.
        assertEquals("19", text(game, R.id.txtTime));

        click(game, R.id.btnGameMenu);
        press(dialog(game, "gameMenuDialog").findViewById(R.id.btnSound));
        // The game menu's sound button turns the stored sound setting off, starting from on.
        assertFalse(prefs().getBoolean("pref_sound_on", true));
        press(dialog(game, "gameMenuDialog").findViewById(R.id.btnMenuNoExit));
        assertFalse(game.isFinishing());

        back(game);
        press(dialog(game, "exitGameDialog").findViewById(R.id.btnSound));
        // The exit dialog's sound button toggles the same setting back on.
        assertTrue(prefs().getBoolean("pref_sound_on", false));
        assertFalse(game.isFinishing());
        // Only the quit item finishes the game; the sound buttons and No leave it running.
        press(dialog(game, "exitGameDialog").findViewById(R.id.lyQuit));
        assertTrue(game.isFinishing());
    }
}

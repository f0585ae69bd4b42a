package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each starts from a fresh install, with the Game singleton gone as in a
 * new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        restartProcess();
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets what a process keeps in memory: Game's tree and the selection. */
    static void restartProcess() throws Exception {
        Field instance = Game.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Game.WORLD_SELECTED = 0;
        Game.LEVEL_SELECTED = 0;
        Game.SUBLEVEL_SELECTED = 0;
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's start: splash, consent, then the menu it opens. */
    static ActivityController<MenuActivity> startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShadowActivity shadowSplash = shadowOf(splash);
        waitUntil(() -> shadowSplash.peekNextStartedActivity() != null);
        ActivityController<ConsentActivity> consent = follow(splash, ConsentActivity.class);
        shadowSplash.receiveResult(consent.getIntent(), shadowOf(consent.get()).getResultCode(), null);
        return follow(splash, MenuActivity.class);
    }

    /** Starts the activity that the given one has just started, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The tree Game holds, read from the database after a restart. */
    static GameEntity game() {
        GameEntity[] got = new GameEntity[1];
        Game.getInstance().getGameEntity(RuntimeEnvironment.getApplication(), gameEntity -> got[0] = gameEntity);
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    static LevelEntity level(int world, int level) {
        return game().worldEntityList[world].levelEntityList[level];
    }

    /** From the app's start to the worlds screen, the tutorial already seen. */
    static ActivityController<MenuActivity> openWorlds() {
        ActivityController<MenuActivity> menu = startApp();
        prefs().edit().putBoolean("pref_how_to_play_shown1", true).commit();
        clickText(menu.get(), R.string.new_game);
        return menu;
    }

    /** The page of the given world (1 to 3) in the worlds pager. */
    static View worldPage(Activity activity, int world) {
        ViewGroup pager = activity.findViewById(R.id.pager);
        String title = activity.getString(R.string.world) + " " + world;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.txtWorld).equals(title)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page for " + title);
    }

    /** The view of a dialog the activity shows under that tag. */
    static View dialog(FragmentActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the control showing that text, as a player would. */
    static void clickText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }
}

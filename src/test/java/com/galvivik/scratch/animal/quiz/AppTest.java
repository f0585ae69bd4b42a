package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
    static MenuActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShadowActivity shadowSplash = shadowOf(splash);
        waitUntil(() -> shadowSplash.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowSplash.getNextStartedActivityForResult();
        assertEquals(ConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        Activity consentActivity = Robolectric.buildActivity(ConsentActivity.class, consent.intent).setup().get();
        shadowSplash.receiveResult(consent.intent, shadowOf(consentActivity).getResultCode(),
                shadowOf(consentActivity).getResultIntent());
        return Robolectric.buildActivity(MenuActivity.class, shadowSplash.getNextStartedActivity()).setup().get();
    }

    /** Starts the activity that the given one has just started, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static LevelEntity level(int world, int level) {
        GameEntity[] got = new GameEntity[1];
        Game.getInstance().getGameEntity(RuntimeEnvironment.getApplication(),
                gameEntity -> got[0] = gameEntity);
        waitUntil(() -> got[0] != null);
        return got[0].worldEntityList[world].levelEntityList[level];
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

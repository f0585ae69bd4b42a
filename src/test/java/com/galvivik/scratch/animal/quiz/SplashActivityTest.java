/*
 * Tests the splash screen's first start and an early exit. On a first start it loads the game
 * while filling a progress bar to 192, one step per logo, waits 1.5 s, asks for consent once, and
 * then opens the menu with 20 coins. If the splash is left before its time, nothing is started
 * later.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.animal.quiz.interfaces.LoadGameListener;
import com.galvivik.scratch.animal.quiz.utils.Game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstStartCreatesTheGameAsksConsentOnceAndOpensTheMenuWith20Coins() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        ProgressBar progressBar = splash.findViewById(R.id.progressBarSplash);
        ShadowActivity shadowSplash = shadowOf(splash);

        // The load reports progress on a background thread, so the test waits for the bar to reach
        // 192.
        waitUntil(() -> progressBar.getProgress() == 192);
        // At 1400 ms no consent has been asked; 100 ms more reaches the 1.5 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull("consent waits for the 1.5 s", shadowSplash.getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> shadowSplash.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult consent = shadowSplash.getNextStartedActivityForResult();
        assertEquals(ConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        // Two more seconds pass without a second consent request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("asked once", shadowSplash.getNextStartedActivityForResult());
        ConsentActivity consentActivity = Robolectric.buildActivity(ConsentActivity.class, consent.intent).setup().get();
        // Here the consent screen sets RESULT_OK during setup.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(consentActivity).getResultCode());

        // The consent result makes the splash start the menu and finish itself.
        shadowSplash.receiveResult(consent.intent, shadowOf(consentActivity).getResultCode(), null);
        assertNotNull(shadowSplash.peekNextStartedActivity());
        MenuActivity menu = follow(splash, MenuActivity.class).get();
        assertTrue("back does not return to the splash", splash.isFinishing());
        assertEquals("20", ((TextView) menu.findViewById(R.id.txtCoins)).getText().toString());
    }

    @Test
    public void leavingTheSplashBeforeItsTimeOpensNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        // Destroyed well before the 1.5 s have passed; the clock is then moved past that mark.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Loads run one after another, so this one answers after the splash's own.
        boolean[] laterLoad = new boolean[1];
        Game.getInstance().loadGame(RuntimeEnvironment.getApplication(), new LoadGameListener() {
            @Override
            public void onGameLoaded(Integer index) {
                laterLoad[0] = true;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Once this later load has answered, the splash's own load is done and any start it would
        // make has already happened.
        waitUntil(() -> laterLoad[0]);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}

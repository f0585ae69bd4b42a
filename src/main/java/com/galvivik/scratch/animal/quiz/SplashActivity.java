/*
 * Shows the styled title while game data loads, then moves on to the consent screen and from there
 * to the menu. Two flags join two independent events. The loader's onGameLoaded callback and a 1.5
 * second timer each set their own flag and call startApp, which opens the consent screen only when
 * both are set. The splash therefore stays up for whichever of the two takes longer. Any activity
 * result that returns here then opens MenuActivity and closes the splash.
 */
package com.galvivik.scratch.animal.quiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.animal.quiz.interfaces.LoadGameListener;
import com.galvivik.scratch.animal.quiz.utils.AutoResizeTextViewStroke;
import com.galvivik.scratch.animal.quiz.utils.Game;

public class SplashActivity extends Activity{
    private boolean loadFinish;
    private boolean timeFinish;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        timeFinish = false;
        loadFinish = false;

        progressBar = findViewById(R.id.progressBarSplash);
        // Progress values that the loader passes to onProgress are drawn against this maximum.
        progressBar.setMax(192);
        progressBar.setProgress(0);

        Game.getInstance().loadGame(getApplicationContext(), new LoadGameListener() {
            @Override
            public void onGameLoaded(Integer index) {
                loadFinish = true;
                startApp();
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }
        });
        // The timer starts right after loading begins, so the two run at the same time.
        startCountDown();

        // One typeface is shared by three stacked copies of the title: a white thin outline on
        // top, a blue thicker outline below, and a translucent black outline 6 pixels wider still
        // as a shadow. All three use -30 extra line spacing to pull wrapped lines together.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/carterone.ttf");

        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleUp)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleUp)).setTypeface(tf);
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleUp)).setOutline((int)getResources().getDimension(R.dimen.small));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleUp)).setOutlineColor(getResources().getColor(R.color.white));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleUp)).setLineSpacing(-30, 1);


        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleBottom)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleBottom)).setTypeface(tf);
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleBottom)).setOutline((int)getResources().getDimension(R.dimen.medium));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleBottom)).setOutlineColor(getResources().getColor(R.color.palette_blue));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleBottom)).setLineSpacing(-30, 1);


        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleShadow)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleShadow)).setTypeface(tf);
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleShadow)).setOutline((int)getResources().getDimension(R.dimen.medium)+6);
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleShadow)).setOutlineColor(0x55000000);
        ((AutoResizeTextViewStroke)findViewById(R.id.txtTitleShadow)).setLineSpacing(-30, 1);
    }

    private void startCountDown(){
        // The interval equals the total length, so onTick has no work to do and only onFinish
        // matters.
        countDownTimer = new CountDownTimer(1500, 1500) {
            @Override public void onTick(long millisUntilFinished) {}

            @Override public void onFinish() {
                timeFinish = true;
                startApp();
            }
        }.start();
    }

    private void startApp(){
        // Each callback sets its own flag before calling here, so only the call that arrives
        // second passes this check. Example: if the load finishes at 0.8 s, that call does
        // nothing, and the timer at 1.5 s opens the consent screen.
        if (loadFinish && timeFinish)
            ConsentActivity.showConsentActivity(this, R.string.app_name, R.drawable.ic_launcher, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left or rotated away before its time opens nothing later.
        countDownTimer.cancel();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Runs for any request and result code, opening the menu and finishing the splash so that
        // back does not return to it.
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
}

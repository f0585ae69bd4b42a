/*
 * Runs the quiz rounds of the level that Game.WORLD_SELECTED and Game.LEVEL_SELECTED pick. Once
 * Game hands over the game tree, startRound sets the scratch picture, the four answers and the
 * countdown. The tick runnable then counts down on the main-thread handler. An answer click or the
 * countdown reaching zero goes to endRound, which shows LevelCompletedDialog. showAdOrNewLevel
 * then moves Game.SUBLEVEL_SELECTED on and starts the next round, or finishes after index 15. The
 * flags frozen and roundOver are shared by the click handler and startCountDown, and they decide
 * whether the countdown may run.
 */
package com.galvivik.scratch.animal.quiz;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.lib.AdsSelector;
import com.galvivik.scratch.animal.quiz.dialog.ExitGameDialog;
import com.galvivik.scratch.animal.quiz.dialog.GameMenuDialog;
import com.galvivik.scratch.animal.quiz.dialog.LevelCompletedDialog;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.SubLevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;
import com.galvivik.scratch.animal.quiz.utils.ScratchView;
import com.galvivik.scratch.animal.quiz.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the selected level round by round, one round a sublevel, from Game.SUBLEVEL_SELECTED on:
 * scratch the picture, pick the animal's name among four before the countdown ends.
 */
public class GameActivity extends FragmentActivity implements View.OnClickListener, GenericDialogListener,
        AdsSelector.RewardedListener {
    /** Hint prices, as the tutorial tells them. */
    private static final int PRICE_SCRATCH_AGAIN = 1;
    /**
     * Hint prices are in coins, as stored under "pref_coins" and checked by pay.
     */
    private static final int PRICE_FREEZE_TIME = 2;
    private static final int PRICE_REMOVE_THREE = 3;

    /**
     * Stays null until the game tree callback in onCreate fills it.
     */
    private LevelEntity levelEntity;
    private ScratchView scratchView;
    private TextView txtTime, txtCoins;
    private Button[] answerButtons;
    private ToneGenerator toneGenerator;
    private Drawable picture;
    private String rightName;
    /**
     * Position in answerButtons of the right name after the shuffle.
     */
    private int rightAnswer;
    /**
     * Counts down once a second, and at a right answer it is also the base of the score.
     */
    private int secondsLeft;
    /**
     * frozen stays set for the rest of a round once the freeze hint is bought; roundOver blocks
     * clicks and keeps the countdown from restarting.
     */
    private boolean frozen, roundOver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself each second until it reaches 0. For example, with getSeconds() at 10, the
     * tenth tick shows 0 and ends the round as lost.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            txtTime.setText(Integer.toString(secondsLeft));
            if (secondsLeft <= 0) endRound(false);
            else handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        scratchView = findViewById(R.id.scratchView);
        txtTime = findViewById(R.id.txtTime);
        txtCoins = findViewById(R.id.txtCoins);
        answerButtons = new Button[]{findViewById(R.id.btnAnswer1), findViewById(R.id.btnAnswer2),
                findViewById(R.id.btnAnswer3), findViewById(R.id.btnAnswer4)};
        for (Button answerButton : answerButtons) answerButton.setOnClickListener(this);
        findViewById(R.id.btnScratchAgain).setOnClickListener(this);
        findViewById(R.id.btnFreezeTime).setOnClickListener(this);
        findViewById(R.id.btnRemoveThree).setOnClickListener(this);
        findViewById(R.id.btnGameMenu).setOnClickListener(this);
        Utils.setCoins(txtCoins, this);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);

        // The tree arrives through a callback, so the first round only starts once it is there.
        Game.getInstance().getGameEntity(this, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                levelEntity = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];
                startRound();
            }
        });
    }

    private void startRound() {
        SubLevelEntity subLevel = levelEntity.subLevelEntityList[Game.SUBLEVEL_SELECTED];
        String[] names = Utils.getArrayNamesLanguage(this);
        // The sublevel's logo number picks both the name here and the asset image below.
        rightName = names[subLevel.logo];
        try {
            // A picture that cannot be read stops the screen with an unchecked exception.
            picture = Utils.getAssetImage(this, Integer.toString(subLevel.logo));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The first allowance is the same share that each bought scratch adds.
        scratchView.setPicture(picture, Game.getInstance().getPercentage());

        // The lists repeat some names, so the wrong answers are drawn by text, not by index
        List<String> answers = new ArrayList<>();
        answers.add(rightName);
        // Draws until there are four different names, so the list must hold at least four distinct
        // names or this loop never ends.
        while (answers.size() < answerButtons.length) {
            String name = names[Utils.randInt(0, names.length - 1)];
            if (!answers.contains(name)) answers.add(name);
        }
        Collections.shuffle(answers);
        // Because all four texts differ, indexOf finds exactly the right answer's button.
        rightAnswer = answers.indexOf(rightName);
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i].setText(Utils.nameCase(answers.get(i)));
            // Shows again any buttons that the remove-three hint hid in the round before.
            answerButtons[i].setVisibility(View.VISIBLE);
        }

        // The hints disabled after buying them in the last round become available again.
        // Scratch-again is never disabled and can be bought repeatedly.
        findViewById(R.id.btnFreezeTime).setEnabled(true);
        findViewById(R.id.btnRemoveThree).setEnabled(true);
        secondsLeft = Game.getInstance().getSeconds();
        txtTime.setText(Integer.toString(secondsLeft));
        // Both flags must be cleared before startCountDown, which checks them.
        frozen = false;
        roundOver = false;
        startCountDown();
    }

    private void startCountDown() {
        // Removing first means that calling this twice, for example from several dialog buttons,
        // never leaves two ticks queued, which would count down twice a second.
        handler.removeCallbacks(tick);
        // A frozen or finished round stays stopped even when a dialog closes and calls here.
        if (!frozen && !roundOver) handler.postDelayed(tick, 1000);
    }

    /** A right answer scores the seconds left; a wrong one or the end of the countdown scores 0. */
    private void endRound(boolean right) {
        handler.removeCallbacks(tick);
        roundOver = true;
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_sound_on", true)) {
            toneGenerator.startTone(right ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 300);
        }
        LevelCompletedDialog levelCompletedDialog = new LevelCompletedDialog();
        // The dialog gets its own drawable made from the picture's shared state, rather than the
        // instance ScratchView draws.
        levelCompletedDialog.setInfo(picture.getConstantState().newDrawable(getResources()),
                right ? secondsLeft * Game.SCORE_FOR_SECOND : 0);
        levelCompletedDialog.setCancelable(false);
        levelCompletedDialog.show(getSupportFragmentManager(), "levelCompletedDialog");
    }

    /** Takes the price from the coins; with too few, takes nothing and says so. */
    private boolean pay(int price) {
        // For example, with 2 coins the remove-three hint, at a price of 3, only shows the toast
        // and changes nothing.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_coins", 0) < price) {
            Toast.makeText(this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Pays by adding a negative amount, then refreshes the shown balance.
        Utils.addCoins(-price, this);
        Utils.setCoins(txtCoins, this);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Once the round has ended, every click is ignored, the game menu included.
        if (roundOver) return;
        switch (v.getId()) {
            case R.id.btnScratchAgain:
                if (pay(PRICE_SCRATCH_AGAIN)) scratchView.addAllowance(Game.getInstance().getPercentage());
                break;
            case R.id.btnFreezeTime:
                // The freeze is bought once per round: the tick is dropped and the button
                // disabled, and frozen keeps startCountDown from reposting it.
                if (pay(PRICE_FREEZE_TIME)) {
                    frozen = true;
                    handler.removeCallbacks(tick);
                    v.setEnabled(false);
                }
                break;
            case R.id.btnRemoveThree:
                if (pay(PRICE_REMOVE_THREE)) {
                    for (int i = 0; i < answerButtons.length; i++) {
                        // Only the right answer stays visible; the buttons keep their layout
                        // space.
                        if (i != rightAnswer) answerButtons[i].setVisibility(View.INVISIBLE);
                    }
                    v.setEnabled(false);
                }
                break;
            case R.id.btnGameMenu:
                // Pauses while the menu is open; its OK or Cancel buttons resume through
                // startCountDown.
                handler.removeCallbacks(tick);
                GameMenuDialog gameMenuDialog = new GameMenuDialog();
                gameMenuDialog.setDataChangedListener(this);
                gameMenuDialog.setCancelable(false);
                gameMenuDialog.show(getSupportFragmentManager(), "gameMenuDialog");
                break;
            default:
                // Every other registered id is one of the answer buttons, so comparing the view
                // against the right button decides the result.
                endRound(v == answerButtons[rightAnswer]);
        }
    }

    @Override
    public void onBackPressed() {
        // Pauses while the exit dialog is open; Quit finishes the screen, while OK and Cancel
        // resume.
        handler.removeCallbacks(tick);
        ExitGameDialog exitGameDialog = new ExitGameDialog();
        exitGameDialog.setDataChangedListener(this);
        exitGameDialog.setCancelable(false);
        exitGameDialog.show(getSupportFragmentManager(), "exitGameDialog");
    }

    /** The right name as the answers show it. */
    public String getSubLevelName() {
        return Utils.nameCase(rightName);
    }

    /** After the level's last sublevel the game goes back to the worlds; else the next round starts. */
    public void showAdOrNewLevel() {
        // The interstitial request comes first, whether the level then ends or the next round
        // begins.
        if (!Utils.isAdsRemove(this)) AdsSelector.getInstance().showInterstitial(this);
        // Sublevel indices run up to 15. For example, at 15 the screen finishes, while at 3 the
        // selection moves to 4 and a new round starts.
        if (Game.SUBLEVEL_SELECTED >= 15) {
            finish();
        } else {
            Game.SUBLEVEL_SELECTED++;
            startRound();
        }
    }

    public void showRewardedVideo() {
        // This activity receives the reward callbacks below.
        AdsSelector.getInstance().showRewarded(this, this);
    }

    @Override
    public void onRewardUser() {
        // A watched video is worth 10 coins.
        Utils.addCoins(10, this);
        Utils.setCoins(txtCoins, this);
    }

    @Override
    public void onRewardedNotReady() {
        // Whether a video played or not, the game goes on to the next round or ends the level.
        showAdOrNewLevel();
    }

    @Override
    public void onCloseVideoRewarded() {
        showAdOrNewLevel();
    }

    @Override
    public void onClickGenDialogBtnOk() {
        startCountDown();
    }

    @Override
    public void onClickGenDialogBtnCancel() {
        startCountDown();
    }

    @Override
    public void onClickGenDialogBtnQuit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending tick is dropped so that it does not touch the views after destruction, and the
        // tone generator's native resources are freed.
        handler.removeCallbacks(tick);
        toneGenerator.release();
    }
}

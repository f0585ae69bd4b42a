/*
 * Shows the result of one answered sublevel and records it in the selected level. A positive score
 * counts as completed and adds to the level score, while zero or less counts as failed. setInfo
 * must run before the dialog is shown. onCreateView asks Game for the game entity, and the
 * callback passes the selected level to continueCreate, which updates counters and stars, saves
 * the level through UtilsDB and, once SUBLEVEL_SELECTED reaches 15, unlocks the next level and
 * opens InfoLevelDialogCompleted. The next button stays hidden until continueCreate reveals it.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.lib.AdsSelector;
import com.galvivik.scratch.animal.quiz.GameActivity;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;

public class LevelCompletedDialog extends DialogFragment {

    private Button btnNextLevel;
    /**
     * Score of the sublevel just played, set by setInfo; any value above zero marks the sublevel
     * as completed.
     */
    private int sublevelScore;
    private TextView txtLevelScore, txtSublevelScore, txtGuess;
    private ImageView imgCompletedOrFailed;
    /**
     * Logo image set by setInfo; while it is null the layout keeps its own image.
     */
    private Drawable drawable;

    public LevelCompletedDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_level_completed, container, false);

        // Transparent background lets the layout's own shape show; the title bar is dropped before
        // the view is attached.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        txtLevelScore = view.findViewById(R.id.txtLevelScor);
        txtSublevelScore = view.findViewById(R.id.txtScoreTot);
        txtGuess = view.findViewById(R.id.txtGuess);
        imgCompletedOrFailed = view.findViewById(R.id.imgCompletedOrFailed);

        // Hidden until continueCreate has applied and saved the result, so the player cannot move
        // on early.
        btnNextLevel.setVisibility(View.INVISIBLE);

        // The level is found with the world and level indices held in Game, so they must point at
        // the level being played.
        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                LevelEntity levelEntity = gameEntity.worldEntityList[Game.WORLD_SELECTED].
                        levelEntityList[Game.LEVEL_SELECTED];
                continueCreate(view, levelEntity);
            }
        });

        if (drawable != null) {

            ImageView imageView = view.findViewById(R.id.img_logo_lvl_completed);

            imageView.setImageDrawable(drawable);
        }


        setVideoRewardedView(view);

        return view;
    }


    /**
     * Offers the rewarded video only when an ad is ready, but the second check overrides the
     * first, so from sublevel 15 on the panel is hidden even with an ad loaded.
     */
    private void setVideoRewardedView(View view) {

        View rewardedVideoLayout = view.findViewById(R.id.ly_rewarded_video);

        Button btnAdCoins = view.findViewById(R.id.btnAdCoins);

        if (AdsSelector.getInstance().isRewardedReady()) {
            rewardedVideoLayout.setVisibility(View.VISIBLE);
        } else {
            rewardedVideoLayout.setVisibility(View.GONE);
        }

        if (Game.SUBLEVEL_SELECTED >= 15) {
            rewardedVideoLayout.setVisibility(View.GONE);
        }

        btnAdCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) getActivity()).showRewardedVideo();
                // The dialog closes as soon as GameActivity has been asked to show the video.
                dismissThis();
            }
        });
    }


    /**
     * If dismiss throws IllegalStateException, the host activity is finished instead so the dialog
     * does not stay open.
     */
    private void dismissThis() {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            getActivity().finish();
        }
    }

    /**
     * Must be called before show, because onCreateView reads both values while building the view.
     */
    public void setInfo(Drawable drawable, int sublevelScore) {
        this.drawable = drawable;
        this.sublevelScore = sublevelScore;
    }

    /**
     * levelEntity is changed in place and then saved, so its counters and score build up across
     * sublevels of the same level.
     */
    private void continueCreate(View view, final LevelEntity levelEntity) {

        String subLevelName = ((GameActivity) getActivity()).getSubLevelName();

        if (subLevelName != null)
            txtGuess.setText(subLevelName);

        if (sublevelScore > 0) {
            levelEntity.logosCompleted++;
            imgCompletedOrFailed.setImageResource(R.drawable.ic_yes_check);
            txtSublevelScore.setText(getString(R.string.score) + " " + Integer.toString(sublevelScore));
            levelEntity.score += sublevelScore;

            // All sublevels completed gives 3 stars; because logosCompleted is an int, 11.2 means
            // 12 or more for 2 stars and 4.8 means 5 or more for 1, so 7 completed yields 1 star.
            if (levelEntity.logosCompleted == Game.SIZE_LEVEL_SUBLEVELS)   // 3 estrellas
                levelEntity.stars = 3;
            else if (levelEntity.logosCompleted >= 11.2)    // Más del 70%
                levelEntity.stars = 2;
            else if (levelEntity.logosCompleted >= 4.8) // Más del 30%
                levelEntity.stars = 1;
            else
                levelEntity.stars = 0;

        } else {
            // A failed sublevel adds no score and hides the sublevel score line.
            levelEntity.logosFailed++;
            txtSublevelScore.setVisibility(View.GONE);
            imgCompletedOrFailed.setImageResource(R.drawable.ic_no_check);
            showButton();
        }

        // The progress line counts answered sublevels as failed plus completed; 9 completed and 3
        // failed shows 12 over SIZE_LEVEL_SUBLEVELS.
        txtLevelScore.setText(getString(R.string.level_score) + " " + Integer.toString(levelEntity.score));

        ((TextView) view.findViewById(R.id.txtLogosCompleted)).setText(Integer.toString(levelEntity.logosCompleted));
        ((TextView) view.findViewById(R.id.txtLogosFailed)).setText(Integer.toString(levelEntity.logosFailed));
        ((TextView) view.findViewById(R.id.txtSubLevelsCompl)).setText(
                Integer.toString(levelEntity.logosFailed + levelEntity.logosCompleted) + "/" + Game.SIZE_LEVEL_SUBLEVELS + " " +
                        getString(R.string.completed));

        // Saves counters, score and stars before any next level is unlocked.
        UtilsDB.updateLevel(getActivity(), levelEntity);

        // Sublevel 15 and above ends the level, so the button reads finish.
        if (Game.SUBLEVEL_SELECTED >= 15) {
            btnNextLevel.setText(R.string.finish);

            // The unlocked level is LEVEL_SELECTED + 1, so only levels 0 to 2 unlock a successor,
            // reaching index 3 at most.
            if (Game.LEVEL_SELECTED < 3) {
                Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
                    @Override
                    public void onGameEntityGot(GameEntity gameEntity) {
                        gameEntity.worldEntityList[Game.WORLD_SELECTED].
                                levelEntityList[Game.LEVEL_SELECTED + 1].
                                setBlock(false);  // Desbloqueamos el siguiente nivel

                        // Guardar en la base de datos
                        UtilsDB.updateLevel(getActivity(),
                                gameEntity.worldEntityList[Game.WORLD_SELECTED].
                                        levelEntityList[Game.LEVEL_SELECTED + 1]);
                    }
                });
            }
        }

        // Same fallback as dismissThis: the activity is finished if dismissing throws
        // IllegalStateException.
        btnNextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) getActivity()).showAdOrNewLevel();
                try {
                    dismiss();
                } catch (IllegalStateException e) {
                    getActivity().finish();
                }
            }
        });

        // Runs for both outcomes; after a failure the button was already shown above, so the
        // fade-in is simply set again.
        showButton();

        // The level summary dialog opens over this one at the end of the level.
        if (Game.SUBLEVEL_SELECTED >= 15) {
            InfoLevelDialogCompleted infoLevelDialog = new InfoLevelDialogCompleted();
            infoLevelDialog.setCancelable(true);

            infoLevelDialog.show(getActivity().getSupportFragmentManager(), "InfoLevelDialogCompleted");
        }
    }

    private void showButton() {
        btnNextLevel.setVisibility(View.VISIBLE);
        btnNextLevel.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }
}

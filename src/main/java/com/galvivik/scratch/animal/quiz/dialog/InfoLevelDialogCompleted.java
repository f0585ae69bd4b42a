/*
 * Shows a read-only summary of the level picked by Game.WORLD_SELECTED and Game.LEVEL_SELECTED:
 * sublevels played, score, solved and failed counts, and a single star image. onCreateView wires
 * the two controls and requests the game entity, and continueCreate fills the views once the
 * callback supplies the level. Both the quit area and the play button only dismiss the dialog.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;

/**
 * The info level dialog - completed
 */
public class InfoLevelDialogCompleted extends DialogFragment implements View.OnClickListener {

    /**
     * Kept so that continueCreate, which runs from the game-entity callback, can find the views.
     */
    private View rootView;
    /**
     * Null until the game-entity callback assigns it; only continueCreate reads it.
     */
    private LevelEntity levelSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_info_level_completed, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.lyQuit).setOnClickListener(this);
        rootView.findViewById(R.id.btnPlayLevel).setOnClickListener(this);

        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {

                // Picks the level by the zero-based global world and level indices; for example,
                // world 1 and level 0 read the first level of the second world.
                levelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];
                continueCreate();

            }
        });

        return rootView;
    }

    private void continueCreate() {

        // Sublevels played include failed ones, so 8 solved and 2 failed shows "10/" followed by
        // the level size.
        int subLevelsCompleted = levelSelected.logosCompleted + levelSelected.logosFailed;

        TextView txtSubLevelsCompleted = rootView.findViewById(R.id.txtSubLevelsCompleted);
        txtSubLevelsCompleted.setText(subLevelsCompleted + "/" + Game.SIZE_LEVEL_SUBLEVELS);

        ((TextView) rootView.findViewById(R.id.txtScoreInfoLevel)).setText(Integer.toString(levelSelected.score));
        ((TextView) rootView.findViewById(R.id.txtLogosCompleted)).setText(Integer.toString(levelSelected.logosCompleted));
        ((TextView) rootView.findViewById(R.id.txtLogosFailed)).setText(Integer.toString(levelSelected.logosFailed));
        ((TextView) rootView.findViewById(R.id.txtLevelUp)).setText("Level " + Integer.toString(Game.LEVEL_SELECTED + 1));

        // One image shows the whole rating, picked from four drawables. Any star count other than
        // 1, 2 or 3, including 0 or a negative, uses the zero-star image.
        ImageView imgStarInfoLeve1 = rootView.findViewById(R.id.imgStarInfoLeve1);

        switch (levelSelected.stars) {

            case 3:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_3_on));
                break;

            case 2:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_2_on));
                break;

            case 1:
                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_1_on));
                break;


            default:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_0_on));
                break;

        }


        // If the level has been completed, hide the button play
        if ((levelSelected.logosCompleted + levelSelected.logosFailed) >= Game.SIZE_LEVEL_SUBLEVELS) {

            // Hidden once every sublevel has been played. The >= means a count above the level
            // size also hides it.
            rootView.findViewById(R.id.btnPlayLevel).setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {

        // Both cases only dismiss, so play does not start a game from this dialog.
        switch (v.getId()) {

            case R.id.lyQuit:

                dismiss();

                break;

            case R.id.btnPlayLevel:

                dismiss();

                break;
        }

    }

}

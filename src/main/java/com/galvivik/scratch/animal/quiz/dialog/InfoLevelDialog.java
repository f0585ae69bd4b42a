/*
 * Shows the stats of the level picked by the global Game.WORLD_SELECTED and Game.LEVEL_SELECTED
 * indices, with play, reset and close controls. onCreateView inflates the layout and wires the
 * clicks, then asks Game for the game entity, and only when that callback fires does
 * continueCreate fill in the texts, stars and lock state. Play stores the next sublevel index in
 * Game.SUBLEVEL_SELECTED and starts GameActivity. Reset opens a GenericDialog with this dialog as
 * its listener; its Ok callback resets the level on a background thread, reloads the host
 * MenuActivity's worlds and dismisses. The host activity must be a MenuActivity.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.GameActivity;
import com.galvivik.scratch.animal.quiz.MenuActivity;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;
import com.galvivik.scratch.animal.quiz.interfaces.ResetLevelListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.utils.AutoResizeTextViewStroke;
import com.galvivik.scratch.animal.quiz.utils.Game;
import com.galvivik.scratch.animal.quiz.utils.Utils;

/**
 * The Info Level Dialog
 */
public class InfoLevelDialog extends DialogFragment implements View.OnClickListener, GenericDialogListener {

    /**
     * Kept so that continueCreate and the reset callback, which run after onCreateView has
     * returned, can reach the views.
     */
    private View rootView;
    /**
     * Null until the game-entity callback runs; continueCreate and the play click both read it.
     */
    private LevelEntity levelSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_info_level, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.imgQuit).setOnClickListener(this);
        rootView.findViewById(R.id.btnPlayLevel).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);

        // The reset progress layout starts hidden and is shown only once a reset has been
        // confirmed.
        rootView.findViewById(R.id.lyResetLevel).setVisibility(View.GONE);

        // rootView is already assigned above, so continueCreate can find the views whether this
        // callback runs before or after the method returns.
        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {

                // Indexes the world array, then that world's level array, with the zero-based
                // global selection. For example, world 0 and level 2 read the third level of the
                // first world.
                levelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];
                continueCreate();
            }
        });

        return rootView;
    }

    private void continueCreate() {

        // Sublevels played counts both solved and failed logos, so 7 completed plus 3 failed shows
        // "10/" followed by the level size.
        int subLevelsCompleted = levelSelected.logosCompleted + levelSelected.logosFailed;

        // Set the text values
        TextView txtSubLevelsCompleted = rootView.findViewById(R.id.txtSubLevelsCompleted);
        // The world and level numbers set next are shown one-based, so index 0 appears as 1.
        txtSubLevelsCompleted.setText(subLevelsCompleted + "/" + Game.SIZE_LEVEL_SUBLEVELS);

        ((TextView) rootView.findViewById(R.id.txtWorldNumber)).setText(Integer.toString(Game.WORLD_SELECTED + 1));
        ((TextView) rootView.findViewById(R.id.txtScoreInfoLevel)).setText(Integer.toString(levelSelected.score));
        ((TextView) rootView.findViewById(R.id.txtLogosCompleted)).setText(Integer.toString(levelSelected.logosCompleted));
        ((TextView) rootView.findViewById(R.id.txtLogosFailed)).setText(Integer.toString(levelSelected.logosFailed));
        ((TextView) rootView.findViewById(R.id.txtLevelUp)).setText(getActivity().getString(R.string.level) + " " + Integer.toString(Game.LEVEL_SELECTED + 1));
        ((TextView) rootView.findViewById(R.id.txtLevelBottom)).setText(getActivity().getString(R.string.level) + " " + Integer.toString(Game.LEVEL_SELECTED + 1));

        // The font is loaded from assets each time the views are filled. The casts below require
        // txtLevelBottom and txtLevelUp to be AutoResizeTextViewStroke in the layout, or they
        // throw ClassCastException.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/carterone.ttf");

        // Adding a custom font
        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelBottom)).setTypeface(tf);
        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelBottom)).setOutline(14);
        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelBottom)).setOutlineColor(getResources().getColor(R.color.palette_blue));

        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelUp)).setTypeface(tf);
        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelUp)).setOutline(4);
        ((AutoResizeTextViewStroke) rootView.findViewById(R.id.txtLevelUp)).setOutlineColor(Color.WHITE);


        ImageView imgStarInfoLeve1 = rootView.findViewById(R.id.imgStarInfoLeve1); // the info level stars
        ImageView imgStarInfoLeve2 = rootView.findViewById(R.id.imgStarInfoLeve2);
        ImageView imgStarInfoLeve3 = rootView.findViewById(R.id.imgStarInfoLeve3);

        // Stars fill from the left. A value of 3 lights all three, 2 lights the first two and 1
        // lights only the first; any other value, including 0 or a negative, leaves all three off.
        switch (levelSelected.stars) {

            case 3:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                imgStarInfoLeve2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                imgStarInfoLeve3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                break;

            case 2:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                imgStarInfoLeve2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                imgStarInfoLeve3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                break;

            case 1:
                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                imgStarInfoLeve2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                imgStarInfoLeve3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                break;


            default:

                imgStarInfoLeve1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                imgStarInfoLeve2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                imgStarInfoLeve3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                break;

        }

        // If the level is block is necessary display a "level block" alert (the level is locked)
        if (levelSelected.isBlock()) {

            // A locked level shows the block notice and hides the buttons with INVISIBLE, which
            // keeps their space so the layout does not shift.
            rootView.findViewById(R.id.ly_level_block).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ly_buttons_info_level).setVisibility(View.INVISIBLE);

        } else {

            rootView.findViewById(R.id.ly_level_block).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.ly_buttons_info_level).setVisibility(View.VISIBLE);

        }

        // If the level has been completed, hide the button play
        if ((levelSelected.logosCompleted + levelSelected.logosFailed) >= Game.SIZE_LEVEL_SUBLEVELS) {

            // Hidden once the played sublevels reach Game.SIZE_LEVEL_SUBLEVELS, since nothing is
            // left to play; reset stays available. The >= also hides play if the count runs past
            // the size.
            rootView.findViewById(R.id.btnPlayLevel).setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {

        // One handler serves all three controls, telling them apart by view id.
        switch (v.getId()) {

            case R.id.imgQuit:

                dismiss();

                break;

            case R.id.btnPlayLevel:

                // The next sublevel is the count already played, used as a zero-based index. After
                // 4 completed and 2 failed, play resumes at index 6, the seventh sublevel.
                Game.SUBLEVEL_SELECTED = (levelSelected.logosCompleted + levelSelected.logosFailed);
                startActivity(new Intent(getActivity(), GameActivity.class));

                // The dialog closes right after the game activity is started.
                dismiss();

                break;

            case R.id.btnReset:

                // Asks for confirmation through a two-button GenericDialog. Its Ok lands in
                // onClickGenDialogBtnOk below, while Cancel and Quit do nothing.
                Utils.setGenericDialog(getString(R.string.reset_level), getString(R.string.ok), getString(R.string.cancel),
                        this, getFragmentManager());

                break;
        }

    }

    /**
     * Declining the reset leaves this dialog unchanged.
     */
    @Override
    public void onClickGenDialogBtnCancel() {

    }

    @Override
    public void onClickGenDialogBtnOk() {

        // Shows the reset progress layout on the UI thread before the work starts on another
        // thread.
        rootView.findViewById(R.id.lyResetLevel).setVisibility(View.VISIBLE);

        // The database reset runs off the UI thread. Its completion callback must switch back with
        // runOnUiThread, because it touches the activity and dismisses the dialog.
        new Thread() {
            @Override
            public void run() {

                try {

                    UtilsDB.resetLevel(getActivity(), new ResetLevelListener() {
                        @Override
                        public void onGameReset() {

                            // getActivity() is read when the callback runs, and the cast below
                            // requires the host to be a MenuActivity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ((MenuActivity) getActivity()).reloadWorlds();
                                    dismiss();

                                }
                            });

                        }
                    });

                } catch (Exception e) {

                    // A failure is only printed, so the progress layout stays visible and the
                    // dialog stays open.
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Closing the confirmation with its quit image also leaves this dialog as it is.
     */
    @Override
    public void onClickGenDialogBtnQuit() {

    }
}

/*
 * Builds the in-game menu from the same layout as the exit prompt, with a sound toggle, a continue
 * button and a quit image. The pref_sound_on flag in the default shared preferences, read as true
 * when absent, picks the sound icon at build time and flips on each toggle press. Continue and
 * quit each call the optional listener set through setDataChangedListener, then dismiss.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;

/**
 * The game menu dialog
 */
public class GameMenuDialog extends DialogFragment {

    private GenericDialogListener genericDialogListener;

    public void setDataChangedListener(GenericDialogListener genericDialogListener) {
        this.genericDialogListener = genericDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses dialog_exit_game, so the ids btnSound, btnMenuNoExit and imgQuit must all exist
        // in that layout. If imgQuit is missing, findViewById returns null and the
        // setOnClickListener call below fails.
        View view = inflater.inflate(R.layout.dialog_exit_game, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final ImageButton btnSound = view.findViewById(R.id.btnSound);
        Button btnMenuNoExit = view.findViewById(R.id.btnMenuNoExit);
        ImageView imgQuit = view.findViewById(R.id.imgQuit);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs.getBoolean("pref_sound_on", true)) {

            btnSound.setImageResource(R.drawable.ic_sound_on);

        } else {

            btnSound.setImageResource(R.drawable.ic_sound_off);
        }

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("pref_sound_on", true)) {

                    btnSound.setImageResource(R.drawable.ic_sound_off);
                    // commit() writes synchronously on the UI thread and returns a success flag,
                    // which is not used here. The icon is swapped before the write, so the two
                    // stay in step only while the write succeeds.
                    prefs.edit().putBoolean("pref_sound_on", false).commit();
                } else {

                    btnSound.setImageResource(R.drawable.ic_sound_on);
                    prefs.edit().putBoolean("pref_sound_on", true).commit();
                }

            }
        });

        btnMenuNoExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (genericDialogListener != null) {
                    genericDialogListener.onClickGenDialogBtnOk();
                }

                dismiss();
            }
        });

        // Quit reports onClickGenDialogBtnQuit, unlike the continue button's Ok, so the listener
        // can tell the two choices apart.
        imgQuit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (genericDialogListener != null) {

                    genericDialogListener.onClickGenDialogBtnQuit();
                }

                dismiss();

            }
        });

        return view;
    }
}

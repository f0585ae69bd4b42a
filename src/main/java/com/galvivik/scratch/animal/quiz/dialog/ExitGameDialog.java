/*
 * Shows the exit prompt, which has a sound toggle backed by the default shared preferences, a
 * button to keep playing and a quit area. The key pref_sound_on is read as true when absent; it
 * sets the icon once when the view is built and again on each toggle. The two exit choices report
 * to the listener given through setDataChangedListener, when one is set, and then dismiss. The
 * sound toggle leaves the dialog open, and the listener must be set before a click for the choice
 * to be reported.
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

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;

/**
 * The Exit Game Dialog
 */
public class ExitGameDialog extends DialogFragment {

    /**
     * Optional, because each exit handler checks for null, so the dialog still closes without one.
     */
    private GenericDialogListener genericDialogListener;

    public void setDataChangedListener(GenericDialogListener genericDialogListener) {
        this.genericDialogListener = genericDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_exit_game, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final ImageButton btnSound = view.findViewById(R.id.btnSound);

        Button btnMenuNoExit = view.findViewById(R.id.btnMenuNoExit); // "no" exit button

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs.getBoolean("pref_sound_on", true)) { // checked if the user allows sounds

            btnSound.setImageResource(R.drawable.ic_speaker);

        } else {

            btnSound.setImageResource(R.drawable.ic_speaker_off);
        }

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads the stored flag on each click instead of keeping local state, so the
                // icon and the preference flip together: true becomes false, and false becomes
                // true.
                if (prefs.getBoolean("pref_sound_on", true)) {

                    btnSound.setImageResource(R.drawable.ic_speaker_off);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the next click already reads the new value.
                    prefs.edit().putBoolean("pref_sound_on", false).apply();

                } else {

                    btnSound.setImageResource(R.drawable.ic_speaker);
                    prefs.edit().putBoolean("pref_sound_on", true).apply();

                }

            }
        });

        // This button reports Ok; only the quit layout reports Quit. Toggling sound keeps the dialog open.
        btnMenuNoExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (genericDialogListener != null) {
                    genericDialogListener.onClickGenDialogBtnOk(); // the user does not want exit
                }

                // The callback runs first, then the dialog closes whether or not a listener was
                // set.
                dismiss();
            }
        });

        // set click listener for the quit layout
        view.findViewById(R.id.lyQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (genericDialogListener != null) {
                    genericDialogListener.onClickGenDialogBtnQuit();// the user wants exit
                }

                dismiss();

            }
        });

        return view;
    }
}

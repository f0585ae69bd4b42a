/*
 * Shows the sound toggle, the coin count and links to the instructions screen and to email. The
 * checkbox reads and writes the "pref_sound_on" flag in the default shared preferences, and every
 * change is written at once, so other parts of the app see the new value straight away.
 */
package com.galvivik.scratch.animal.quiz.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.scratch.animal.quiz.HowToPlayActivity;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;
import com.galvivik.scratch.animal.quiz.utils.Common;
import com.galvivik.scratch.animal.quiz.utils.Utils;

public class SettingsFragment extends Fragment implements GenericDialogListener{

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When nothing has been saved yet, sound counts as on.
        boolean soundOn = prefs.getBoolean("pref_sound_on", true);

        // The box is set from the stored value before the listener is attached, so this first
        // setChecked does not write the preference back.
        final CheckBox soundCheck = view.findViewById(R.id.checkBoxSound);
        if(soundOn){
            soundCheck.setChecked(true);
        }else{
            soundCheck.setChecked(false);
        }
        soundCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously on the main thread, so the value is on disk before
                // the callback returns. The same key is used for both states, and only the boolean
                // changes.
                if(isChecked){
                    prefs.edit().putBoolean("pref_sound_on", true).commit();
                }else{
                    prefs.edit().putBoolean("pref_sound_on", false).commit();
                }
            }
        });

        // As on the other screens, the coin text is set once when the view is created.
        Utils.setCoins(view.findViewById(R.id.txtCoins),getActivity());

        view.findViewById(R.id.lySettInstructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),HowToPlayActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.lySettMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty string is passed straight to Common.sendEmail, which builds the actual
                // mail request.
                Common.sendEmail(getActivity(),"");
            }
        });


        return view;
    }

    @Override
    public void onClickGenDialogBtnCancel() {

    }

    @Override
    public void onClickGenDialogBtnOk() {

    }

    @Override
    public void onClickGenDialogBtnQuit() {

    }
}

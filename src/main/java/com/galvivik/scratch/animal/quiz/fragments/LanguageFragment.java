/*
 * Shows six language rows, and tapping one passes its two-letter code to Utils.setLanguageNames
 * and then runs the activity's back handling to leave this screen. MenuFragment.onResume maps the
 * same six codes to flag icons, so any code added here needs a matching case there, or the menu
 * falls back to the English flag.
 */
package com.galvivik.scratch.animal.quiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.utils.Utils;

public class LanguageFragment extends Fragment {

    public LanguageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view=inflater.inflate(R.layout.fragment_language, container, false);

        // Every row's listener saves the code first and only then goes back. That order lets
        // whatever screen resumes next read the new choice, for example the menu's flag refresh in
        // onResume.
        view.findViewById(R.id.ly_lan_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"en");
                // This goes through the activity's back handling instead of a fragment
                // transaction, so where the user lands depends on the hosting activity.
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ly_lan_es).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"es");
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ly_lan_fr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"fr");
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ly_lan_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"it");
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ly_lan_de).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"de");
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ly_lan_pt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setLanguageNames(getContext(),"pt");
                getActivity().onBackPressed();
            }
        });
        return view;
    }

}

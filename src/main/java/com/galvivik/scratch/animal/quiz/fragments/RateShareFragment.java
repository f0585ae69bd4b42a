/*
 * Offers three actions and shows the current coin count. The rating prompt and the share sheet are
 * both delegated to GalvivikLib with the app name, and the third action opens ShopActivity.
 */
package com.galvivik.scratch.animal.quiz.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.ShopActivity;
import com.galvivik.scratch.animal.quiz.utils.Utils;

public class RateShareFragment extends Fragment {

    public RateShareFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_rate_share, container, false);

        // Coins are filled in only when the view is created; this screen does not refresh them on
        // resume the way the menu does.
        Utils.setCoins(view.findViewById(R.id.txtCoins),getActivity());

        view.findViewById(R.id.ly_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app name and launcher icon are passed so the rating prompt can show them.
                GalvivikLib.showRate(getActivity(), getString(R.string.app_name),R.drawable.ic_launcher);
            }
        });

        view.findViewById(R.id.ly_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalvivikLib.share(getActivity(), getString(R.string.app_name), getString(R.string.share_text));
            }
        });

        view.findViewById(R.id.ly_more_icons_ref_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent is built from the application context, and startActivity is called on
                // the fragment.
                startActivity(new Intent(getActivity().getApplicationContext(),ShopActivity.class));
            }
        });

        return view;
    }

}

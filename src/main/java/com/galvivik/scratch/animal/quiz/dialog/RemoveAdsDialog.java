/*
 * Lets the player spend 100 coins, read from the default shared preferences, to set the
 * pref_remove_ads flag. With fewer than 100 coins only the insufficient-coins panel and the shop
 * button are offered. The buy button works in two steps: the first click charges the coins and
 * sets the flag, then it turns into an OK button whose click closes the dialog and restarts
 * MenuActivity.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.MenuActivity;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.ShopActivity;

public class RemoveAdsDialog extends DialogFragment {

    /**
     * Switches the buy button from purchase to confirmation; reset on each onCreateView.
     */
    private boolean isBought;

    public RemoveAdsDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_ads, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Button btnGetMoreCoins, btnGetIt;
        ImageView imgQuit;
        final View lyCoinsNotEnough, lyCoinsEnough;
        final TextView txtBasic, txtCoins;

        btnGetMoreCoins = view.findViewById(R.id.btnGetMoreCoinsBrush);
        imgQuit = view.findViewById(R.id.imgQuit);
        btnGetIt = view.findViewById(R.id.btnGetItBrush);
        lyCoinsNotEnough = view.findViewById(R.id.lyInsufficientCoins);
        lyCoinsEnough = view.findViewById(R.id.lyCoinsDoubleBrush);
        txtBasic = view.findViewById(R.id.txtDoubleBrushModifiable);
        txtCoins = view.findViewById(R.id.txtCoinsDialog);

        isBought = false;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The balance is read once here, and every later use, including the charge, works from
        // this snapshot.
        final int coins = preferences.getInt("pref_coins", 0);

        txtCoins.setText(Integer.toString(coins) + " " + getString(R.string.coins));

        // 100 coins is the price: 99 hides the buy button, 100 shows it.
        if (coins < 100) {
            lyCoinsNotEnough.setVisibility(View.VISIBLE);
            btnGetIt.setVisibility(View.GONE);
        } else {
            lyCoinsNotEnough.setVisibility(View.GONE);
            btnGetIt.setVisibility(View.VISIBLE);
        }

        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnGetIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops a second tap from charging again, since the same button becomes
                // OK.
                if (!isBought) {
                    isBought = true;
                    // Writes the snapshot minus 100, so 250 becomes 150; commit writes
                    // synchronously before the ad flag is stored.
                    preferences.edit().putInt("pref_coins", coins - 100).commit();

                    preferences.edit().putBoolean("pref_remove_ads", true).commit();

                    lyCoinsEnough.setVisibility(View.GONE);
                    btnGetIt.setText(R.string.ok);
                    txtBasic.setText(getString(R.string.ads_4));
                } else {
                    dismiss();

                    // A fresh MenuActivity is started and the current activity finished, so the
                    // player lands back on the menu.
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        btnGetMoreCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop and closes the dialog; coins bought there appear only when this
                // dialog is next created.
                final Intent intent = new Intent(getActivity(), ShopActivity.class);
                startActivity(intent);
                dismiss();
            }
        });

        return view;
    }
}

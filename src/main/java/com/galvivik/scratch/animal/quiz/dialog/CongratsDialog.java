/*
 * Shows a borderless, untitled dialog with a coin count, an OK button and a quit image, and both
 * controls only close it. The caller must call setCoins before the view is built, because
 * onCreateView reads the field once and never refreshes the text afterwards.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;

/**
 * The Congrats Dialog
 */
public class CongratsDialog extends DialogFragment {

    /**
     * Held as text and passed straight to the TextView, so if it is still null when the view is
     * built the field shows empty text.
     */
    private String coins; // the number of coins to be displayed

    public void setCoins(String coins) {
        this.coins = coins;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_congrats, container, false);
        // The background and no-title changes go on the dialog's window here, because
        // requestFeature only takes effect before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btnOkCongrats = view.findViewById(R.id.btnOkCongrats);
        View imgQuit = view.findViewById(R.id.imgQuit);
        TextView txtCoins = view.findViewById(R.id.txtCoinsCongrtas);
        txtCoins.setText(coins);

        btnOkCongrats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        imgQuit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        return view;
    }
}

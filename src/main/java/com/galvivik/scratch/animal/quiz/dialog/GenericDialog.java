/*
 * Shows a message with either one or two buttons, chosen by whether a second button label was
 * supplied, plus a quit image present in both cases. setDataChangedListener stores the texts and
 * the listener, and it must run before the view is built because onCreateView reads them once.
 * Each control maps to one listener method (Ok, Cancel or Quit), which is called only when a
 * listener is set, and then the dialog dismisses itself.
 */
package com.galvivik.scratch.animal.quiz.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;

/**
 * A Generic Dialog (you can set the main text, the button 1 text and the button 2 text)
 */
public class GenericDialog extends DialogFragment {

    private GenericDialogListener genericDialogListener;
    private String btn1Text;
    private String btn2Text;
    private String mainText;

    /**
     * The values live only in fields, not in fragment arguments, so they must be set on the same
     * instance that is shown. A null btn2Text here selects the one-button form.
     */
    public void setDataChangedListener(String mainText, String btn1Text, String btn2Text, GenericDialogListener genericDialogListener) {

        this.genericDialogListener = genericDialogListener;
        this.btn1Text = btn1Text;
        this.btn2Text = btn2Text;
        this.mainText = mainText;
    }

    // onCreateView() is where you inflate your layout,
    // Getting components-set click listeners for the buttons
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_generic, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btn1Ok = view.findViewById(R.id.btn1Ok);
        Button btn2Ok = view.findViewById(R.id.btn2Ok);
        Button btn2Cancel = view.findViewById(R.id.btn2Cancel);
        ImageView imgQuit = view.findViewById(R.id.imgQuit);

        TextView txtMain = view.findViewById(R.id.txtMain);
        txtMain.setText(mainText);

        View lyTwoButtons = view.findViewById(R.id.ly_two_buttons);
        View lyOneButton = view.findViewById(R.id.ly_one_button);

        // Only a null second label selects the single-button layout; any non-null value gives two
        // buttons.
        if (btn2Text != null) { // Two buttons

            // Both layouts have their visibility set explicitly, so the result does not depend on
            // the defaults in the XML.
            lyOneButton.setVisibility(View.GONE);
            lyTwoButtons.setVisibility(View.VISIBLE);

            // In the two-button layout the first label goes on btn2Ok, not btn1Ok, which stays
            // hidden along with its layout.
            btn2Ok.setText(btn1Text);
            btn2Cancel.setText(btn2Text);

            btn2Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnOk();
                    }

                    dismiss();

                }
            });

            btn2Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnCancel();
                    }

                    dismiss();

                }
            });

        } else { // One button

            lyOneButton.setVisibility(View.VISIBLE);
            lyTwoButtons.setVisibility(View.GONE);

            // The single button uses btn1Text and reports Ok, the same callback as the first
            // button of the two-button form.
            btn1Ok.setText(btn1Text);

            btn1Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (genericDialogListener != null) {
                        genericDialogListener.onClickGenDialogBtnOk();
                    }
                    dismiss();
                }
            });

        }

        // The quit image is wired in both branches and reports Quit, which is separate from
        // Cancel, so a listener can treat closing and declining differently.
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

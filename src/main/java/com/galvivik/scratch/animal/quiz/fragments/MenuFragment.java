/*
 * Builds the main menu screen. It styles the title, shows the coin count and the chosen language's
 * flag, and routes taps either to the language, rate/share and settings screens or to a remove-ads
 * dialog. onCreateView wires the views and starts the banner, onResume refreshes the coins and
 * flag each time the screen comes back, and onDestroy releases the banner. Navigation swaps this
 * fragment out of R.id.content_frame, and the language picker writes the value that onResume later
 * reads back.
 */
package com.galvivik.scratch.animal.quiz.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.dialog.RemoveAdsDialog;
import com.galvivik.scratch.animal.quiz.interfaces.GenericDialogListener;
import com.galvivik.scratch.animal.quiz.utils.AutoResizeTextViewStroke;
import com.galvivik.scratch.animal.quiz.utils.Utils;

public class MenuFragment extends Fragment implements GenericDialogListener, View.OnClickListener {
    public static final String TAG = "MenuFragment";

    /**
     * Both fields are set in onCreateView and read in onResume, which the fragment lifecycle
     * always runs afterwards.
     */
    private ImageButton btnLanguage;
    private TextView txtCoins;
    private View v;

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_menu, container, false);

        v.findViewById(R.id.lyMenuRateShare).setOnClickListener(this);
        v.findViewById(R.id.btnLanguage).setOnClickListener(this);
        v.findViewById(R.id.lyMenuSettings).setOnClickListener(this);
        v.findViewById(R.id.lyMenuLeaderboard).setOnClickListener(this);
        v.findViewById(R.id.lyMenuRemoveAds_).setOnClickListener(this);

        // The fragment instance is kept across configuration changes, but onCreateView still runs
        // again each time and rebinds all views and listeners.
        setRetainInstance(true);
        // The font is loaded from assets once here and shared by all three title views.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/carterone.ttf");
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleUp)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleUp)).setTypeface(font);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleUp)).setOutline((int) getActivity().getResources().getDimension(R.dimen.small));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleUp)).setOutlineColor(getResources().getColor(R.color.white));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleUp)).setLineSpacing(-30,1);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleBottom)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleBottom)).setTypeface(font);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleBottom)).setOutline((int) getActivity().getResources().getDimension(R.dimen.medium));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleBottom)).setOutlineColor(getResources().getColor(R.color.palette_blue));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleBottom)).setLineSpacing(-30,1);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleShadow)).setText(getString(R.string.app_name));
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleShadow)).setTypeface(font);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleShadow)).setOutline((int) getActivity().getResources().getDimension(R.dimen.medium)+6);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleShadow)).setOutlineColor(0x55000000);
        ((AutoResizeTextViewStroke)v.findViewById(R.id.txtTitleShadow)).setLineSpacing(-30,1);

        txtCoins = v.findViewById(R.id.txtCoins);

        GalvivikLib.setImageMoreApps(v.findViewById(R.id.imgMoreApps), getActivity());

        btnLanguage = v.findViewById(R.id.btnLanguage);

        // The banner is shown here, resumed in onResume and destroyed in onDestroy, all through
        // the same AdsSelector singleton and the hosting activity.
        AdsSelector.getInstance().showBannerFromFragment(getActivity(), v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsSelector.getInstance().destroyBanner(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        AdsSelector.getInstance().resumeBanner(getActivity());

        // The count is re-read on every resume, so coins earned or spent on another screen show up
        // when the user returns.
        Utils.setCoins(txtCoins, getActivity());

        // The stored code is looked up again on each resume so the flag follows the latest pick;
        // an unknown code falls through to the English flag.
        switch(Utils.getLanguageNames(getActivity())){
            case "en":
                btnLanguage.setImageResource(R.drawable.ic_en);
                break;
            case "es":
                btnLanguage.setImageResource(R.drawable.ic_es);
                break;
            case "fr":
                btnLanguage.setImageResource(R.drawable.ic_fr);
                break;
            case "it":
                btnLanguage.setImageResource(R.drawable.ic_it);
                break;
            case "de":
                btnLanguage.setImageResource(R.drawable.ic_de);
                break;
            case "pt":
                btnLanguage.setImageResource(R.drawable.ic_pt);
                break;
            default:
                btnLanguage.setImageResource(R.drawable.ic_en);
        }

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

    @Override
    public void onClick(View view) {
        // Each navigation case replaces the content frame without adding to the back stack. The
        // remove-ads case opens a dialog instead and leaves this fragment in place.
        switch (view.getId()){
            case R.id.btnLanguage:
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new LanguageFragment())
                        .commit();
                break;
            case R.id.lyMenuRateShare:
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new RateShareFragment())
                        .commit();
                break;
            case R.id.lyMenuSettings:
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new SettingsFragment())
                        .commit();
                break;
            case R.id.lyMenuRemoveAds_:
                // The flag is read with a default of false, so the dialog appears until that
                // preference has been set to true.
                if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_remove_ads", false)){
                    RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog();
                    removeAdsDialog.setCancelable(true);
                    // The dialog is attached to the activity's support fragment manager, not to
                    // this fragment's manager.
                    removeAdsDialog.show(getActivity().getSupportFragmentManager(), "removeAdsDialog_fragment");
                }
                break;
        }
    }
}

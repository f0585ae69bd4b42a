/*
 * Offers to unblock a WorldEntity for 100 coins taken from the default shared preferences and
 * saves the change through UtilsDB. setParams must supply the world and a close listener before
 * the dialog is shown. The listener's onReloadWorld runs when the player quits or confirms after
 * unlocking, but not when leaving for the shop. The get-more-coins button opens the shop before a
 * purchase; after a successful unlock it is relabelled OK and closes the dialog.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.scratch.animal.quiz.R;
import com.galvivik.scratch.animal.quiz.ShopActivity;
import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;

public class UnlockLevelDialog extends DialogFragment {

    /**
     * Turns true once the world is unblocked and decides what the shared get-more-coins button
     * does.
     */
    private boolean unlock;
    private WorldEntity worldEntity;
    /**
     * Must be set through setParams, because the quit and post-unlock paths call it directly.
     */
    private OnCloseDialogUnlockListener onCloseDialogUnlockListener;

    public UnlockLevelDialog() {
        super();
        unlock = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_unlock_level, container, false);

        // The system rebuilds a shown dialog after a rotation without setParams(), so that copy closes.
        if (worldEntity == null) dismiss();

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Button btnGetMoreCoins, btnUnlockWorld;
        final TextView txtBasic, txtCoins;

        btnGetMoreCoins = view.findViewById(R.id.btnGetMoreCoinsUnlock);
        txtBasic = view.findViewById(R.id.txtBasic);
        txtCoins = view.findViewById(R.id.txtCoinsDialog);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once when the view is built; the purchase below subtracts from this snapshot.
        final int coins = preferences.getInt("pref_coins", 0);
        final View ly_coins_unlock = view.findViewById(R.id.ly_coins_unlock);

        txtCoins.setText(Integer.toString(coins) + " " + getString(R.string.coins));

        btnUnlockWorld = view.findViewById(R.id.btnUnlockDialog); // Button to unlock

        if (coins < 100)   // If not enough coins, show "get more coins" button
            btnUnlockWorld.setVisibility(View.GONE);
        else
            btnGetMoreCoins.setVisibility(View.GONE);

        view.findViewById(R.id.imgQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without buying still asks the host to reload the world.
                onCloseDialogUnlockListener.onReloadWorld();
                dismiss();
            }
        });

        btnUnlockWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the 100-coin check against the snapshot; a balance of 120 is saved as
                // 20.
                if (coins >= 100) {
                    preferences.edit().putInt("pref_coins", coins - 100).commit();    // Restamos el precio
                    // The WorldEntity given to setParams is changed in place before UtilsDB saves
                    // it, so the caller's object reflects the unlock too.
                    worldEntity.setBlock(false);
                    UtilsDB.updateWorld(getActivity(), worldEntity);

                    // After unlocking, the get-more-coins button becomes OK, and the unlock button
                    // and price views are hidden.
                    btnGetMoreCoins.setVisibility(View.VISIBLE);
                    btnGetMoreCoins.setText(R.string.ok);
                    ly_coins_unlock.setVisibility(View.GONE);
                    btnUnlockWorld.setVisibility(View.GONE);
                    txtBasic.setText(getString(R.string.unlock_level));
                    unlock = true;
                }
            }
        });

        btnGetMoreCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (unlock) {
                    onCloseDialogUnlockListener.onReloadWorld();
                    dismiss();
                } else {
                    // Without an unlock, the shop opens and the listener is not called.
                    Intent intent = new Intent(getActivity(), ShopActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Call before show, since onCreateView dismisses the dialog when worldEntity is null.
     */
    public void setParams(WorldEntity worldEntity, OnCloseDialogUnlockListener onCloseDialogUnlockListener) {
        this.worldEntity = worldEntity;
        this.onCloseDialogUnlockListener = onCloseDialogUnlockListener;
    }


    public interface OnCloseDialogUnlockListener {
        void onReloadWorld();
    }
}

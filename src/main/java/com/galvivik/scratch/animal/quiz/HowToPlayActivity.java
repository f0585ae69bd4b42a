/*
 * Walks the player through a two-page tutorial with one button, then records that it was seen and
 * hands an OK result back. The field page tracks which page is showing. The first press swaps the
 * first layout for the second and fills in the power-up costs. The second press writes the
 * pref_how_to_play_shown1 flag, which MenuActivity checks before it opens this screen again.
 */
package com.galvivik.scratch.animal.quiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HowToPlayActivity extends Activity {
    /**
     * 0 while the first layout is shown and 1 once the second is; only the button's click listener
     * changes it.
     */
    private int page = 0;
    private View ly_tutorial_ref;
    private View ly_tutorial_ref2;
    private Button btnInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to_play);
        btnInstructions = findViewById(R.id.btnInstructions);
        ly_tutorial_ref = findViewById(R.id.ly_tutorial_ref);
        ly_tutorial_ref2 = findViewById(R.id.ly_tutorial_ref2);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        btnInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (page) {
                    case 0: //Shown second screen
                        page++;
                        ((TextView)findViewById(R.id.txtScratchAgain)).setText(getString(R.string.scratch_again_text) + " (1 " + getString(R.string.coin) + ")");
                        ((TextView)findViewById(R.id.txtFreezerTime)).setText(getString(R.string.freezer_time_text) + " (2 " + getString(R.string.coins) + ")");
                        ((TextView)findViewById(R.id.txtRemove3)).setText(getString(R.string.remove_three_anwsers_text) + " (3 "+ getString(R.string.coins) +")");
                        ly_tutorial_ref.setVisibility(View.GONE);
                        ly_tutorial_ref2.setVisibility(View.VISIBLE);
                        btnInstructions.setText(R.string.finish);
                        break;

                    case 1: //finished
                        // commit() writes the flag synchronously, so it is stored before finish()
                        // hands control back to MenuActivity, whose onActivityResult then starts
                        // the game.
                        sharedPreferences.edit().putBoolean("pref_how_to_play_shown1", true).commit();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("", 0);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                        break;

                }
            }
        });
    }
}

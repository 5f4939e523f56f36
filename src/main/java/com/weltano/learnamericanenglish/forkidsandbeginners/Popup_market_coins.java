/*
 * Shows the coin count stored under num_monedas in MisPreferencias, or 0 if it is unset, and has a
 * close button that finishes the activity.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The coin screen that Topics_new and Topics_new_2025 open (extras origin, click_coins_or_ayuda).
 * It shows the coins saved in num_monedas; nothing is sold here. Closing it returns to the caller,
 * which re-reads the coins in onResume.
 */
public class Popup_market_coins extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_market_coins);
        TextView coins = (TextView) findViewById(R.id.market_coins_count);
        // The count is read only in onCreate, so a change made while the screen is open is not
        // shown.
        coins.setText(String.valueOf(getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("num_monedas", 0)));
        findViewById(R.id.market_coins_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}

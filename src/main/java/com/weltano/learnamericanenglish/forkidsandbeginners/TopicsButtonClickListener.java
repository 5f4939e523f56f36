/*
 * Handles the main topics button. It saves the current size of Main_LL in Main and in preferences,
 * clears the loading flag, then opens the topics screen chosen by tematicas_locked and finishes
 * Main.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

class TopicsButtonClickListener implements View.OnClickListener {
    final Main activity;

    TopicsButtonClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LinearLayout Main_LL = this.activity.findViewById(R.id.Main_LL);
        // getHeight and getWidth return 0 if Main_LL has not been laid out yet, and those zeros
        // are stored.
        Main.setLayoutHeight(this.activity, Main_LL.getHeight());
        Main.setLayoutWidth(this.activity, Main_LL.getWidth());
        SharedPreferences.Editor editor = Main.getPreferences(this.activity).edit();
        editor.putInt("altura_ll_principal", Main.getLayoutHeight(this.activity));
        editor.putInt("anchura_ll_principal", Main.getLayoutWidth(this.activity));
        editor.commit();
        Main.setLoading(this.activity, false);
        Intent intent;
        // Same choice and envio extra as Main.createTopicsIntent: a stored 2 selects
        // Topics_new_2025, and anything else, including an absent key, selects Topics_new.
        if (Main.getPreferences(this.activity).getInt("tematicas_locked", 0) == 2) {
            intent = new Intent(this.activity, Topics_new_2025.class);
        } else {
            intent = new Intent(this.activity, Topics_new.class);
        }
        intent.putExtra("envio", "main");
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}

/*
 * Handles the topics item in the menu panel exactly as TopicsButtonClickListener handles the main
 * button. It stores Main_LL's size in Main and in preferences, clears the loading flag, opens the
 * topics screen picked by tematicas_locked and finishes Main.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

class TopicsMenuClickListener implements View.OnClickListener {
    final Main activity;

    TopicsMenuClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LinearLayout Main_LL = this.activity.findViewById(R.id.Main_LL);
        Main.setLayoutHeight(this.activity, Main_LL.getHeight());
        Main.setLayoutWidth(this.activity, Main_LL.getWidth());
        SharedPreferences.Editor editor = Main.getPreferences(this.activity).edit();
        editor.putInt("altura_ll_principal", Main.getLayoutHeight(this.activity));
        editor.putInt("anchura_ll_principal", Main.getLayoutWidth(this.activity));
        // commit writes synchronously, so the sizes are stored before this activity finishes.
        editor.commit();
        Main.setLoading(this.activity, false);
        Intent intent;
        if (Main.getPreferences(this.activity).getInt("tematicas_locked", 0) == 2) {
            intent = new Intent(this.activity, Topics_new_2025.class);
        } else {
            intent = new Intent(this.activity, Topics_new.class);
        }
        intent.putExtra("envio", "main");
        this.activity.startActivity(intent);
        // Ocupado is not set, but finishing makes isFinishing true, so a pending
        // ReturnToMainRunnable does nothing, and onDestroy removes it anyway.
        this.activity.finish();
    }
}

/*
 * Marks Main busy, then leaves for the topics screen through navigateTo, which logs main_navigate
 * with the name iconstar.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;

class StarClickListener implements View.OnClickListener {
    final Main activity;

    StarClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.setBusy(this.activity, true);
        Main.navigateTo(this.activity, "iconstar");
    }
}

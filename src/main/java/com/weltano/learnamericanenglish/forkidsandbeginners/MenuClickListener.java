/*
 * On a menu click, sets Main's Ocupado flag, which stops the pending pulses and the automatic move
 * to topics, then toggles the menu panel.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final Main activity;

    MenuClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.setBusy(this.activity, true);
        Main.openMenu(this.activity);
    }
}

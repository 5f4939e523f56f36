/*
 * Marks Main busy so pending pulses and the automatic move stop, then opens a chooser for Main's
 * share intent; any exception while starting it shows an Error toast.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final Main activity;

    ShareClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.setBusy(this.activity, true);
        try {
            this.activity.startActivity(Intent.createChooser(Main.getShareIntent(this.activity), ""));
        } catch (Exception unused) {
            Main.showToast(this.activity, "Error");
        }
    }
}

/*
 * Logs a select_content analytics event for the rate control, then opens this app's page in the
 * Play Store app; when no activity can take the intent, the caught exception becomes a toast
 * asking to install Google Play.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

class PlayStoreExitClickListener implements View.OnClickListener {
    final Main activity;

    PlayStoreExitClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "ui_action");
        bundle.putString("item_name", "button_press");
        bundle.putString("content_type", "button_exit_learnusenglish");
        Main.getAnalytics(this.activity).logEvent("select_content", bundle);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weltano.learnamericanenglish.forkidsandbeginners"));
            // setPackage limits the intent to the Play Store app, so if that app is absent,
            // startActivity throws ActivityNotFoundException instead of falling back to a browser.
            intent.setPackage("com.android.vending");
            this.activity.startActivity(intent);
        } catch (Exception unused) {
            Main.showToast(this.activity, "Please install GooglePlay");
        }
    }
}

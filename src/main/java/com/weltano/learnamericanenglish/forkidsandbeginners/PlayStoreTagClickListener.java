/*
 * Opens the store page of the app named by the clicked view's tag, and logs a select_content event
 * whose content_type is derived from words in that tag. The tag string serves both as the package
 * id in the store link and as the source of the event label.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

class PlayStoreTagClickListener implements View.OnClickListener {
    final Main activity;

    PlayStoreTagClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String idioma;
        // Checks run in order and the first match wins; for example, a tag containing german gives
        // content_type button_exit_learngerman, and a tag matching none gives button_exit_
        // followed by a space. The tag must be non-null, as toString runs outside the try block.
        if (view.getTag().toString().contains("italian")) {
            idioma = "learnitalian";
        } else if (view.getTag().toString().contains("spanish")) {
            idioma = "learnspanish";
        } else if (view.getTag().toString().contains("german")) {
            idioma = "learngerman";
        } else if (view.getTag().toString().contains("french")) {
            idioma = "learnfrench";
        } else if (view.getTag().toString().contains("portuguese")) {
            idioma = "learnportuguese";
        } else if (view.getTag().toString().contains("chinese")) {
            idioma = "learnchinese";
        } else {
            idioma = " ";
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "ui_action");
        bundle.putString("item_name", "button_press");
        bundle.putString("content_type", "button_exit_" + idioma);
        Main.getAnalytics(this.activity).logEvent("select_content", bundle);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + view.getTag().toString()));
            intent.setPackage("com.android.vending");
            this.activity.startActivity(intent);
        } catch (Exception unused) {
            Main.showToast(this.activity, "Please install GooglePlay");
        }
    }
}

/*
 * Starts the remove-ads flow: it marks Main busy, logs CLICK_REMOVEADS, and resets Main into its
 * loading state. It then creates and connects a new billing manager and starts a 5 s countdown
 * that watches it.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;

import app.quiz.PremiumBilling;

class RemoveAdsClickListener implements View.OnClickListener {
    final Main activity;

    RemoveAdsClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.setBusy(this.activity, true);
        Main.trackEvent(this.activity, "CLICK_REMOVEADS");
        this.activity.initRemoveAds();
        // The manager is created after initRemoveAds, which disconnects the previous one, and
        // before the countdown, whose ticks read it.
        this.activity.removeAdsManager = new PremiumBilling(Main.getPreferences(this.activity), this.activity);
        this.activity.removeAdsManager.connect();
        Main.startCountdown(this.activity, 5000);
    }
}

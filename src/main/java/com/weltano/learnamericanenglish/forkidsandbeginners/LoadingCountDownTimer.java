/*
 * Ends the remove-ads loading state in one of two ways. A tick ends it once the billing manager
 * reports availability, and running out of time ends it with an Error toast; neither path acts
 * while Ocupado is set.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.os.CountDownTimer;

class LoadingCountDownTimer extends CountDownTimer {
    final Main activity;

    LoadingCountDownTimer(Main activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!Main.isBusy(this.activity) && this.activity.removeAdsManager.isAvailable()) {
            // Cancelling stops further ticks and onFinish, so no Error toast follows a success.
            Main.getCountDownTimer(this.activity).cancel();
            this.activity.showMainContent();
        }
    }

    @Override
    public void onFinish() {
        if (!Main.isBusy(this.activity)) {
            this.activity.showMainContent();
            Main.showToast(this.activity, "Error");
        }
    }
}

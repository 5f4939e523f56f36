/*
 * Moves Main on to the topics screen when run, unless a click set Ocupado, openScreen already ran,
 * or the activity is finishing.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

class ReturnToMainRunnable implements Runnable {
    final Main activity;

    ReturnToMainRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!Main.isBusy(this.activity) && !Main.isTopicsOpened(this.activity) && !this.activity.isFinishing()) {
            Main.navigateTo(this.activity, "Main");
        }
    }
}

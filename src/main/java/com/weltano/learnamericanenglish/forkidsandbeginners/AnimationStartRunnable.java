/*
 * Starts one view animation when run, unless Main's Ocupado flag is set; Main posts two of these
 * with delays, so a click made before the delay ends skips the pulse.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.animation.Animation;
import android.widget.ImageView;

class AnimationStartRunnable implements Runnable {
    final Animation animation;
    final Main activity;
    final ImageView imageView;

    AnimationStartRunnable(Main activity, ImageView imageView, Animation animation) {
        this.activity = activity;
        this.imageView = imageView;
        this.animation = animation;
    }

    @Override
    public void run() {
        if (!Main.isBusy(this.activity)) {
            this.imageView.startAnimation(this.animation);
        }
    }
}

// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds): initialization
// completes at once, with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once, on the caller's thread, before initialize returns.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static void setAppVolume(float volume) {
    }
}

// Stand-in for Google Mobile Ads' RewardedAdLoadCallback, under its R8 name (g2.c_2):
// b = onAdLoaded, a = onAdFailedToLoad.
package g2;

import com.google.android.gms.ads.LoadAdError;

public abstract class c_2 {
    public void b(b_2 ad) {
    }

    public void a(LoadAdError error) {
    }
}

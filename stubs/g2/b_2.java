// Stand-in for Google Mobile Ads' RewardedAd, under the R8 name its caller uses (g2.b_2): b = load,
// c = setFullScreenContentCallback, d = show. With no ad server every load reports "no fill" on the
// main thread, so no instance ever exists.
package g2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class b_2 {
    public static void b(Context context, String adUnitId, AdRequest request, c_2 callback) {
        // Ignores the context, ad unit id and request and always reports no fill, unlike
        // RewardedAd.load, which requests an ad.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.a(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public abstract void c(FullScreenContentCallback callback);

    public abstract void d(Activity activity, OnUserEarnedRewardListener listener);
}

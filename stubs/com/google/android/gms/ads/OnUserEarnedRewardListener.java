// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (com.google.android.gms.ads).
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(g2.a_2 rewardItem);
}

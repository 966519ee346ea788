// Stand-in for Google Mobile Ads' RewardItem (ad services are not rebuilt): the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}

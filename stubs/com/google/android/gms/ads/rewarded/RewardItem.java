package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (play-services-ads, not served), which never has an ad: the reward a rewarded ad grants (never granted: no ad is shown).
 */
public interface RewardItem {
}

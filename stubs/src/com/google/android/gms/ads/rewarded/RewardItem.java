// Stand-in for the AdMob reward (com.google.android.gms.ads.rewarded.RewardItem): what watching a rewarded ad earned.
package com.google.android.gms.ads.rewarded;

/**
 * Unlike the AdMob interface, declares no getAmount or getType.
 */
public interface RewardItem { }

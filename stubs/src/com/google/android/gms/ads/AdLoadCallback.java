// Stand-in for the AdMob full-screen ad load callback (com.google.android.gms.ads.AdLoadCallback): told when an ad loads or not.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) { }

    public void onAdFailedToLoad(LoadAdError error) { }
}

// Stand-in for the AdMob ad listener (com.google.android.gms.ads.AdListener): callbacks of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only two callbacks here; the library's AdListener also has onAdOpened, onAdClosed and
     * others.
     */
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadAdError adError) { }
}

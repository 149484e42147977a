// Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter): only used as the key of
// an ad request's network extras.
package com.google.ads.mediation.admob;

/**
 * Empty here; the library's adapter does the actual mediation ad loading.
 */
public class AdMobAdapter {
}

// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads;

/** Hears what a shown full-screen ad does; each callback does nothing unless overridden. */
public abstract class FullScreenContentCallback
{
    public void onAdClicked() { }
    public void onAdDismissedFullScreenContent() { }
    public void onAdFailedToShowFullScreenContent(AdError adError) { }
    public void onAdImpression() { }
    public void onAdShowedFullScreenContent() { }
}

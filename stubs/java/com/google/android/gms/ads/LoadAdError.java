// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int code, String message) { super(code, message); }
}

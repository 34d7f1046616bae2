// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
    @Override public String toString() { return "InitializationStatus: ready"; }
}

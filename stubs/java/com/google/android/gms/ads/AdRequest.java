// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest() { }

    public static class Builder
    {
        public AdRequest build() { return new AdRequest(); }
    }
}

// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads;

public class AdError
{
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) { mCode = code; mMessage = message; }

    @Override public String toString() { return "AdError " + mCode + ": " + mMessage; }
}

// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
    /** Nothing to start here, so initialization completes at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        // Calls back at once; the SDK calls later.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }
}

// Stand-in for Google Mobile Ads, with only the members PortisAdMob calls; no ad is fetched or shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** An interstitial whose content is empty: it loads at once and closes as soon as it is shown. */
public class InterstitialAd
{
    private FullScreenContentCallback mCallback;

    private InterstitialAd() { }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback)
    {
        // Always succeeds at once and ignores its arguments; the SDK loads asynchronously and may
        // fail.
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { mCallback = callback; }

    public void show(Activity activity)
    {
        if (mCallback == null) return;
        mCallback.onAdShowedFullScreenContent();
        mCallback.onAdImpression();
        mCallback.onAdDismissedFullScreenContent();
    }
}

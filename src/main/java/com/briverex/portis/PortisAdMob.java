/*
 * Keeps one shared interstitial ad slot that native callers load, check and show through the
 * static_ methods. setContext must come first. The first static_LoadInterstitial call then starts
 * SDK initialization and loads nothing. Only a later call, after the completion listener sets
 * mIsInit, actually requests an ad. A loaded ad stays in mInterstitialAd until it is dismissed or
 * fails to show, which empties the slot so the next load call can fetch another.
 */
package com.briverex.portis;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PortisAdMob
{
    /**
     * True only while a loaded ad is held that has not yet been dismissed or failed to show.
     */
    public static boolean    static_IsLoadedInterstitial(NativeActivity nativeActivity) { return the().mInterstitialAd != null; }
    public static void       static_LoadInterstitial(NativeActivity nativeActivity) { if (the().mIsInit == false) { the().initialize(); } else { the().loadInterstitial(); } }
    public static void       static_ShowInterstitial(NativeActivity nativeActivity) { Log.i("portisjava", "admob hajhaj"); the().showInterstitial(nativeActivity); }

    /**
     * Eagerly created single instance; all state lives on it, and the static entry points reach it
     * through the().
     */
    private static final PortisAdMob    sInstance      = new PortisAdMob();
    public static PortisAdMob           the()           { return sInstance; }
    private PortisAdMob()               { }

    Activity mActivity = null;

    Context mContext = null;
    public void setContext(Context c)
    {
        mContext = c;
    }

    InterstitialAd mInterstitialAd = null;

    boolean mIsInit         = false;
    boolean mInitStarted    = false;
    public  void  initialize()
    {
        // Without a context from setContext this returns before mInitStarted is set, so a later
        // call can still start initialization.
        if (mContext == null) return;
        if (mInitStarted) return;

        mInitStarted = true;

        OnInitializationCompleteListener listener = new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                // mIsInit is set only inside the SDK completion callback, and loadInterstitial
                // does nothing until then.
                mIsInit = true;
                Log.d("portisjava", "Admob initialized:" + initializationStatus.toString());
            }
        };

        PortisThread.runOnMain(new Runnable() { @Override public void run()
        {
            MobileAds.initialize(mContext, listener);

        }}, "loadInterstitial");
    }

    public  void  loadInterstitial()
    {
        // At most one ad is held: an already loaded ad blocks a new request, and nothing is
        // requested before initialization completes.
        if (mInterstitialAd != null) return;
        if (mIsInit == false) return;

        // Release builds use the real ad unit, others the AdMob test unit
        String adUnitId = PortisThread.isReleaseBuild() ? "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID" : "ca-app-pub-3940256099942544/1033173712";
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback cb = new InterstitialAdLoadCallback()
        {
            @Override public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                Log.d("portisjava", "Ad failed to load");
                // Clearing the slot on failure lets the next static_LoadInterstitial call try
                // again.
                mInterstitialAd = null;
            }
            @Override public void onAdLoaded(InterstitialAd interstitialAd)
            {
                Log.d("portisjava", "Ad was loaded");
                mInterstitialAd = interstitialAd;
            }
        };
        PortisThread.runOnMain(new Runnable() { @Override public void run()
        {
            InterstitialAd.load(mContext, adUnitId, adRequest, cb);

        }}, "loadInterstitial");

    }

    public  void  showInterstitial(NativeActivity nativeActivity)
    {
        Log.i("portisjava", "admob hejhejhej");

        // Local copy, so the show runnable uses the ad seen here even if a callback clears the
        // field in the meantime.
        final InterstitialAd iad = mInterstitialAd;
        if (iad == null) { Log.i("portisjava", "admob iad was null"); return; }

        Log.i("portisjava", "admob iad was not null");
        iad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override public void onAdClicked() { Log.d("portisjava", "Ad was clicked."); }
            // Dismissal and show failure both empty the slot, which re-enables loadInterstitial
            // for the next load call.
            @Override public void onAdDismissedFullScreenContent() { Log.d("portisjava", "Ad dismissed fullscreen content."); mInterstitialAd = null; }
            @Override public void onAdFailedToShowFullScreenContent(AdError adError) { Log.e("portisjava", "Ad failed to show fullscreen content."); mInterstitialAd = null; }
            @Override public void onAdImpression() { Log.d("portisjava", "Ad recorded an impression."); }
            @Override public void onAdShowedFullScreenContent() { Log.d("portisjava", "Ad showed fullscreen content."); }
        });

        PortisThread.runOnMain(new Runnable() { @Override public void run() { iad.show(nativeActivity); }}, "showInterstitial");
    }

}

/*
 * Walks the interstitial life cycle through PortisAdMob's static entry points. The main looper is
 * drained after every call, because the work is posted there. The "portisjava" log lines show
 * whether an ad was shown and dismissed.
 */
package com.briverex.portis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briverex.grandmountain.Launcher;
import com.briverex.grandmountain.PortisNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PortisAdMobTest
{
    private static boolean logged(String text)
    {
        // Requires an exact match, unlike the substring check in PortisNativeActivityTest.
        return ShadowLog.getLogsForTag("portisjava").stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test public void interstitials()
    {
        final PortisNativeActivity activity = Launcher.phone();

        // The first call only initialises.
        PortisAdMob.static_LoadInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PortisAdMob.static_IsLoadedInterstitial(activity));
        PortisAdMob.static_LoadInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The second load leaves an ad ready to show.
        assertTrue(PortisAdMob.static_IsLoadedInterstitial(activity));

        // Shown, then closed: a new load works.
        PortisAdMob.static_ShowInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Ad showed fullscreen content."));
        // Show and dismiss both log within one idle, so the ad closes here without any user input.
        assertTrue(logged("Ad dismissed fullscreen content."));
        assertFalse(PortisAdMob.static_IsLoadedInterstitial(activity));

        // Clearing the log means the asserts below see only what the second show wrote.
        ShadowLog.clear();
        PortisAdMob.static_ShowInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing with no loaded ad must only log; the absence of the "showed" line proves nothing
        // was displayed.
        assertTrue(logged("admob iad was null"));
        assertFalse(logged("Ad showed fullscreen content."));

        PortisAdMob.static_LoadInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PortisAdMob.static_IsLoadedInterstitial(activity));
    }
}

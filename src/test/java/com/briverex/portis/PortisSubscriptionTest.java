/*
 * Sets the two subscription flags to opposite values and then swaps them, checking that each
 * static getter reads only its own flag and that writing one never changes the other.
 */
package com.briverex.portis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briverex.grandmountain.Launcher;
import com.briverex.grandmountain.PortisNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortisSubscriptionTest
{
    @Test public void flagsAreKeptApart()
    {
        final PortisNativeActivity activity = Launcher.phone();

        PortisSubscription.SetSubscriptionActive(true);
        PortisSubscription.SetSubscriptionExpired(false);
        assertTrue(PortisSubscription.static_IsSubscriptionActive(activity));
        assertFalse(PortisSubscription.static_IsSubscriptionExpired(activity));

        PortisSubscription.SetSubscriptionActive(false);
        PortisSubscription.SetSubscriptionExpired(true);
        // Flipping both flags makes a getter wired to the wrong flag fail in one of the two
        // halves.
        assertFalse(PortisSubscription.static_IsSubscriptionActive(activity));
        assertTrue(PortisSubscription.static_IsSubscriptionExpired(activity));
    }
}

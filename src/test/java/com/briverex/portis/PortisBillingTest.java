/*
 * Drives PortisBilling against the in-process billing client stub, whose store holds only what
 * each test adds. The After hook empties that store so SKUs and purchases never carry into the
 * next test. The tests cover connection status and reconnect counters, SKU prices under the
 * one-second refresh throttle, and purchase listing with acknowledgement codes. They also cover a
 * purchase flow that the stub always cancels.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.c;
import com.android.billingclient.api.g;
import com.android.billingclient.api.k;
import com.briverex.grandmountain.Launcher;
import com.briverex.grandmountain.PortisNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PortisBillingTest
{
    /**
     * The catalogue and purchases are static fields of c, so they outlive each test unless cleared
     * here.
     */
    @After public void emptyStore() { c.clear(); }

    /** Lets the next SKU refresh through the one-second throttle. */
    private static void waitOutThrottle() throws InterruptedException { Thread.sleep(1001); }

    @Test public void connection()
    {
        final PortisNativeActivity activity = Launcher.phone();
        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        // 3 means connected, and 0 is the setup response the stub always sends.
        assertEquals(0, PortisBilling.static_GetResponseCode_BillingSetupFinished(activity));
        final int succeeded = PortisBilling.static_GetNumConnectionAttemptsSuccess(activity);
        final int failed = PortisBilling.static_GetNumConnectionAttemptsFailed(activity);
        // Counters are compared with these baselines rather than fixed numbers, so connections
        // made earlier do not matter.
        assertTrue(succeeded >= 1);

        // The stub calls the last connection listener's disconnect, which must drop the status to
        // 4 and count one failed attempt.
        c.disconnect();
        assertEquals(4, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(failed + 1, PortisBilling.static_GetNumConnectionAttemptsFailed(activity));

        // Any query is expected to reconnect first, bringing the status back to 3 and adding one
        // success.
        PortisBilling.static_GetNumPurchases(activity);
        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(succeeded + 1, PortisBilling.static_GetNumConnectionAttemptsSuccess(activity));
    }

    @Test public void prices() throws InterruptedException
    {
        final PortisNativeActivity activity = Launcher.phone();
        // Launch may already have refreshed SKUs, so the throttle is waited out before the first
        // lookups.
        waitOutThrottle();

        // Unknown to the app and the store: nothing yet, and the SKUs are asked for.
        assertEquals("", PortisBilling.static_GetPriceString(activity, "gems_small"));
        // Unknown SKUs give "" as a string and -1 as an integer, and the lookups must request them
        // from the store.
        assertEquals(-1, PortisBilling.static_GetPriceInt(activity, "gems_large"));

        // A refresh within 1000 ms of the last is dropped.
        c.addSku("gems_small", 4990000L, "EUR");
        c.addSku("gems_large", 12345678L, "EUR");
        // This refresh falls within 1000 ms of the lookups above, so it is dropped and gems_small
        // stays unknown.
        PortisBilling.static_UpdateSkus(activity);
        assertEquals(-1, PortisBilling.static_GetPriceInt(activity, "gems_small"));

        waitOutThrottle();
        PortisBilling.static_UpdateSkus(activity);
        assertEquals("4.99 EUR", PortisBilling.static_GetPriceString(activity, "gems_small"));
        // The integer is the price in thousandths, so 4,990,000 micros / 1000 = 4990.
        assertEquals(4990, PortisBilling.static_GetPriceInt(activity, "gems_small"));
        assertEquals("12.34 EUR", PortisBilling.static_GetPriceString(activity, "gems_large"));
        // 12,345,678 micros shows as 12.34 because the string truncates to two decimals, while the
        // integer rounds 12,345.678 up to 12346.
        assertEquals(12346, PortisBilling.static_GetPriceInt(activity, "gems_large"));
    }

    @Test public void purchases()
    {
        final PortisNativeActivity activity = Launcher.phone();
        final k bundle = new k(1, "token-ab", Arrays.asList("a", "b"), false);
        c.addPurchase(bundle);
        c.addPurchase(new k(2, "token-pending", Collections.singletonList("p"), false));

        // Purchased counts once a SKU; pending is listed, not counted. Both are acknowledged now.
        PortisBilling.static_OnResume();
        // Both SKUs of the first purchase count; the second purchase adds nothing to the count.
        assertEquals(2, PortisBilling.static_GetNumPurchases(activity));
        assertEquals("a,b", PortisBilling.static_GetPurchasesString(activity));
        // The status string must still list the second purchase, marked PENDING.
        assertTrue(PortisBilling.static_GetStatusString(activity).contains("state=PENDING"));
        assertTrue(bundle.f());
        // Per the test's own comments, 1111 is Before and 1113 is Error; 1112 with response 0 is
        // the state after an acknowledgement request that succeeded.
        assertEquals(1112, PortisBilling.static_GetStatus_Acknowledge(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_Acknowledge(activity));

        // Already acknowledged: Before, with no new request.
        PortisBilling.static_OnResume();
        assertEquals(1111, PortisBilling.static_GetStatus_Acknowledge(activity));

        // A purchase the store does not hold: acknowledgement answers 8, an Error.
        final PortisBilling billing = ReflectionHelpers.getStaticField(PortisBilling.class, "sInstance");
        // token-unknown is not among the purchases the stub holds, so its acknowledgement answers
        // 8.
        billing.onPurchasesUpdated(new g(0, ""), Collections.singletonList(new k(1, "token-unknown", Collections.singletonList("x"), false)));
        assertEquals(8, PortisBilling.static_GetResponseCode_Acknowledge(activity));
        assertEquals(1113, PortisBilling.static_GetStatus_Acknowledge(activity));
        // The new purchase's SKU is appended after those already listed.
        assertEquals("a,b,x", PortisBilling.static_GetPurchasesString(activity));
    }

    @Test public void purchaseStaysUnpaid()
    {
        final PortisNativeActivity activity = Launcher.phone();
        c.addSku("crown", 1990000L, "EUR");

        PortisBilling.static_MakePurchase(activity, null);
        // A null SKU is refused with -3335 before any flow starts.
        assertEquals(-3335, PortisBilling.static_GetResponseCode_MakePurchase(activity));

        PortisBilling.static_MakePurchase(activity, "crown");
        // The purchase runs through the main looper, so the looper is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PortisBilling.static_GetSkuListSize(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_MakePurchase(activity));
        // The launch itself returns 0, but the stub's cancel arrives as 1 in onPurchasesUpdated,
        // so nothing is bought.
        assertEquals(1, PortisBilling.static_GetResponseCode_OnPurchasesUpdated(activity));
        assertEquals(0, PortisBilling.static_GetNumPurchases(activity));
        assertEquals("", PortisBilling.static_GetPurchasesString(activity));
    }
}

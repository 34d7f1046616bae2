// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing client. The store it talks to is this process: its catalogue and the purchases held
 * start empty, and only a test's own call adds to them. Every purchase it launches stays unpaid.
 */
public class c
{
    private static final Map<String, o> sCatalogue = new LinkedHashMap<>();
    private static final List<k> sPurchases = new ArrayList<>();
    private static e sConnection;

    /** Puts a SKU in the store's catalogue. For tests. */
    public static synchronized void addSku(String sku, long priceMicros, String currencyCode) { sCatalogue.put(sku, new o(sku, priceMicros, currencyCode)); }
    /** Gives the user a purchase. For tests. */
    public static synchronized void addPurchase(k purchase) { sPurchases.add(purchase); }
    /** Drops the store and the purchases held. For tests. */
    public static synchronized void clear() { sCatalogue.clear(); sPurchases.clear(); }
    /** Ends the last connection made, as the store service going away would. For tests. */
    public static void disconnect() { if (sConnection != null) sConnection.onBillingServiceDisconnected(); }

    private final m mPurchasesUpdatedListener;

    private c(m purchasesUpdatedListener) { mPurchasesUpdatedListener = purchasesUpdatedListener; }

    public static a_2 a(Context context) { return new a_2(); }

    public static class a_2
    {
        private m mListener;

        public a_2 a() { return this; }
        public a_2 a(m listener) { mListener = listener; return this; }
        public c b() { return new c(mListener); }
    }

    /** Connects to the store. */
    public void a(e listener)
    {
        sConnection = listener;
        // Setup answers 0 at once on the caller's thread, unlike Play Billing, which connects to
        // the Play service and answers later.
        listener.onBillingSetupFinished(new g(0, ""));
    }

    /** Lists the purchases held. */
    public void a(String type, l listener)
    {
        final List<k> held;
        synchronized (c.class) { held = new ArrayList<>(sPurchases); }
        // The type argument is ignored and every held purchase is returned, unlike Play Billing,
        // which lists only purchases of the asked type.
        listener.onQueryPurchasesResponse(new g(0, ""), held);
    }

    /** Gives the details of the asked SKUs that the catalogue holds. */
    public void a(p params, q listener)
    {
        final List<o> details = new ArrayList<>();
        synchronized (c.class)
        {
            for (final String sku : params.mSkus) { if (sCatalogue.containsKey(sku)) details.add(sCatalogue.get(sku)); }
        }
        listener.onSkuDetailsResponse(new g(0, ""), details);
    }

    /** Launches a purchase; nobody pays, so the listener hears a cancel (1) with no purchases. */
    public g a(Activity activity, f params)
    {
        // No purchase screen opens; the listener hears the cancel synchronously, before this call
        // returns.
        if (mPurchasesUpdatedListener != null) mPurchasesUpdatedListener.onPurchasesUpdated(new g(1, "cancelled"), null);
        return new g(0, "");
    }

    /** Acknowledges a held purchase: 0, or 8 (item not owned) for an unknown token. */
    public void a(com.android.billingclient.api.a_2 params, b listener)
    {
        int responseCode = 8;
        synchronized (c.class)
        {
            for (final k purchase : sPurchases)
            {
                if (purchase.c() != null && purchase.c().equals(params.mToken)) { purchase.mAcknowledged = true; responseCode = 0; }
            }
        }
        listener.onAcknowledgePurchaseResponse(new g(responseCode, ""));
    }
}

// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

/** Parameters of a purchase flow: the SKU details to buy. */
public class f
{
    final o mSkuDetails;

    private f(o skuDetails) { mSkuDetails = skuDetails; }

    public static a a() { return new a(); }

    public static class a
    {
        private o mSkuDetails;

        public a a(o skuDetails) { mSkuDetails = skuDetails; return this; }
        public f a() { return new f(mSkuDetails); }
    }
}

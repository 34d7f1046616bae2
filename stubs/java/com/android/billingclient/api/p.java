// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

import java.util.List;

/** Parameters of a SKU details query: the SKUs and their type. */
public class p
{
    final List<String> mSkus;
    final String mType;

    private p(List<String> skus, String type) { mSkus = skus; mType = type; }

    public static a a() { return new a(); }

    public static class a
    {
        private List<String> mSkus;
        private String mType;

        public a a(List<String> skus) { mSkus = skus; return this; }
        public a a(String type) { mType = type; return this; }
        public p a() { return new p(mSkus, mType); }
    }
}

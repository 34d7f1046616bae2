// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

/** Parameters of an acknowledgement: the purchase token. */
public class a_2
{
    final String mToken;

    private a_2(String token) { mToken = token; }

    public static a a() { return new a(); }

    public static class a
    {
        private String mToken;

        public a a(String token) { mToken = token; return this; }
        /**
         * Accepts a null token; Play Billing's build throws.
         */
        public a_2 a() { return new a_2(mToken); }
    }
}

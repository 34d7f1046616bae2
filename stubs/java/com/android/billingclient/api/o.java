// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

/** SKU details: price in micros, currency code and the SKU. */
public class o
{
    private final String mSku;
    private final long mPriceMicros;
    private final String mCurrencyCode;

    public o(String sku, long priceMicros, String currencyCode) { mSku = sku; mPriceMicros = priceMicros; mCurrencyCode = currencyCode; }

    public long a() { return mPriceMicros; }
    public String b() { return mCurrencyCode; }
    public String c() { return mSku; }
}

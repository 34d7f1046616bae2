// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

import java.util.List;

/** A purchase: state (0 unspecified, 1 purchased, 2 pending), token, SKUs and whether it was acknowledged. */
public class k
{
    private final int mState;
    private final String mToken;
    private final List<String> mSkus;
    boolean mAcknowledged;

    public k(int state, String token, List<String> skus, boolean acknowledged)
    {
        mState = state;
        mToken = token;
        mSkus = skus;
        mAcknowledged = acknowledged;
    }

    public int a() { return mState; }
    public String c() { return mToken; }
    public List<String> e() { return mSkus; }
    public boolean f() { return mAcknowledged; }
}

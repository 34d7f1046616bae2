// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

/** A billing result: a response code and a debug message. */
public class g
{
    private final int mResponseCode;
    private final String mDebugMessage;

    public g(int responseCode, String debugMessage) { mResponseCode = responseCode; mDebugMessage = debugMessage; }

    public int a() { return mResponseCode; }
    public String c() { return mDebugMessage; }
}

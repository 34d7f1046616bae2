// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

/** Hears how a connection to the store ends. */
public interface e
{
    void onBillingSetupFinished(g billingResult);
    void onBillingServiceDisconnected();
}

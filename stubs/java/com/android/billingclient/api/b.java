// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

public interface b
{
    void onAcknowledgePurchaseResponse(g billingResult);
}

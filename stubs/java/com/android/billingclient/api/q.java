// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

import java.util.List;

public interface q
{
    void onSkuDetailsResponse(g billingResult, List<o> skuDetailsList);
}

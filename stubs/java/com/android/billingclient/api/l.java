// Stand-in for Play Billing, under the names PortisBilling calls; no billing service is reached here.
package com.android.billingclient.api;

import java.util.List;

public interface l
{
    void onQueryPurchasesResponse(g billingResult, List<k> purchases);
}

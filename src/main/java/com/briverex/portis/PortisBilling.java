/*
 * Keeps one billing connection that native code drives through static calls. Native code reads
 * results by polling static fields rather than through callbacks. static_InitBilling creates the
 * instance on the main thread, init builds mBillingClient, and connect starts the connection. When
 * setup finishes, purchases are queried and prices are requested for every SKU registered through
 * static_InsertSku. Responses write into atomic strings, concurrent maps and plain int codes,
 * which the getters return as they stand. sStatus_PortisBilling tracks the connection with the
 * kStatus constants.
 */
package com.briverex.portis;

import android.app.NativeActivity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class PortisBilling implements m
{
    /**
     * Created once, on the main thread, by static_InitBilling; the static entry points that use it
     * check for null and do nothing until then.
     */
    private static PortisBilling sInstance;

    // ::::::::::::::
	// ::: Statics :::
	// ::::::::::::::
	private static final int     kStatus_Uninitialized = 0;
    /**
     * Connection states held in sStatus_PortisBilling: Uninitialized until static_InitBilling,
     * Initialized until connect runs, Connecting or Reconnecting while waiting, then Success on
     * setup or Failure on disconnect.
     */
    private static final int     kStatus_Initialized   = 1;
    private static final int     kStatus_Connecting    = 2;
    private static final int     kStatus_Success       = 3;
    private static final int     kStatus_Failure       = 4;
    private static final int     kStatus_Reconnecting  = 5;

    /**
     * Values for sAcknowledgeStatus: Before when the purchase already reported f() as true,
     * otherwise Now or Error depending on the acknowledge response.
     */
    private static final int     kAcknowledgeStatus_Before = 1111;
    private static final int     kAcknowledgeStatus_Now = 1112;
    private static final int     kAcknowledgeStatus_Error = 1113;
    /**
     * Negative sentinels stored in the response-code and size fields, so pollers can tell unset
     * (Uninitialized), in-flight (Waiting) and null-list (Null) states.
     */
    private static final int     kPortisErrorCode_Error  = -3334;
    private static final int     kPortisErrorCode_JNIError  = -3336;
    private static final int     kPortisErrorCode_Null = -3337;
    private static final int     kPortisErrorCode_Uninitialized = -3333;
    private static final int     kPortisErrorCode_Waiting = -3335;
    /**
     * Number of purchased SKU entries from the last purchase query; stays -1 until the first query
     * response arrives.
     */
    private static       int     sNumPurchases = -1;

	/**
	 * Each is replaced as a whole by every purchase query response, so a reader on any thread gets
	 * either the old or the new complete string.
	 */
	private static final AtomicReference<String>    sPurchasedSkusCommaSeparated  = new AtomicReference<>("");
	private static final AtomicReference<String>    sStatusStringPurchases        = new AtomicReference<>("");
    /**
     * Price caches filled by updateSkuInfos and keyed by SKU id: the string map holds the display
     * text, the double map the divided numeric price.
     */
    private static final ConcurrentHashMap<String,String>  sSkuToPriceStringMap           = new ConcurrentHashMap<String,String>();
    private static final ConcurrentHashMap<String, Double> sSkuToPriceDoubleMap           = new ConcurrentHashMap<String, Double>();

    /**
     * Every SKU name ever registered; being a set, repeated static_InsertSku calls with the same
     * name add nothing.
     */
    private static final ConcurrentSkipListSet<String>     sSkusAll                       = new ConcurrentSkipListSet<>();
    /**
     * Time in milliseconds of the last price request, with 0 meaning none yet; used to throttle
     * updateSkuInfos.
     */
    private static AtomicLong sUpdateSkuInfosTime = new AtomicLong(0);
    /**
     * Latest result codes from each billing callback, read through the matching getters; each
     * keeps the Uninitialized sentinel until its callback first runs.
     */
    private static int sResponseCode_MakePurchase = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_GetSkuDetails = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_OnPurchasesUpdated = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_BillingSetupFinished = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_QueryPurchase = kPortisErrorCode_Uninitialized;
    private static int sSkuListSize = kPortisErrorCode_Uninitialized;
    /**
     * Incremented in connect's listener: failed on each disconnect callback, success on each
     * setup-finished callback.
     */
    private static int sNumConnectionAttemptsFailed  = 0;
    private static int sNumConnectionAttemptsSuccess = 0;
    private static int sAcknowledgeStatus = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_Acknowledge = kPortisErrorCode_Uninitialized;

	/**
	 * Holds one of the kStatus values; the connection listener captures this same object as status
	 * and updates it.
	 */
	private static final AtomicInteger              sStatus_PortisBilling         = new AtomicInteger(0);
	/**
	 * Makes only the first static_InitBilling call with a non-null activity proceed.
	 */
	private static final AtomicBoolean              sIsInit                       = new AtomicBoolean(false);

    public static int     static_GetNumConnectionAttemptsFailed(final NativeActivity nativeActivity) { return sNumConnectionAttemptsFailed; }
    public static int     static_GetNumConnectionAttemptsSuccess(final NativeActivity nativeActivity) { return sNumConnectionAttemptsSuccess; }

    public static int    static_GetResponseCode_Acknowledge(final NativeActivity nativeActivity) { return sResponseCode_Acknowledge; }
    public static int    static_GetResponseCode_BillingSetupFinished(final NativeActivity nativeActivity) { return (sResponseCode_BillingSetupFinished); }
    public static int    static_GetResponseCode_GetSkuDetails(final NativeActivity nativeActivity) { return (sResponseCode_GetSkuDetails); }
    public static int    static_GetResponseCode_MakePurchase(final NativeActivity nativeActivity) { return (sResponseCode_MakePurchase); }
    public static int    static_GetResponseCode_OnPurchasesUpdated(final NativeActivity nativeActivity) { return (sResponseCode_OnPurchasesUpdated); }
    public static int    static_GetResponseCode_QueryPurchase(final NativeActivity nativeActivity) { return (sResponseCode_QueryPurchase); }
    public static int    static_GetSkuListSize(final NativeActivity nativeActivity) { return sSkuListSize; }
    public static int    static_GetStatus_Acknowledge(final NativeActivity nativeActivity) { return sAcknowledgeStatus; }
    public static int    static_GetStatus_PortisBilling(final NativeActivity nativeActivity) { return sStatus_PortisBilling.get(); }

    /**
     * Returns the purchased SKUs as one comma-separated string, for example "gold,gem", or an
     * empty string before any query has answered.
     */
    public static String static_GetPurchasesString(final NativeActivity nativeActivity)
    {
        final String str = sPurchasedSkusCommaSeparated.get();
        if (str == null) return "";
        return str;
    }

    /**
     * On a cache miss, registers the SKU, requests prices (at most once per second) and returns an
     * empty string, so callers poll until the text appears.
     */
    public static String  static_GetPriceString(final NativeActivity nativeActivity, final String skuName)
    {
        final String priceString = sSkuToPriceStringMap.get(skuName);
        if (priceString != null) return priceString;

        static_InsertSku(nativeActivity, skuName);
        static_UpdateSkus(nativeActivity);

        return "";
    }

    /**
     * Returns the price times 1000, rounded: 1.99 gives 1990. On a miss it registers the SKU,
     * requests prices and returns -1.
     */
    public static int  static_GetPriceInt(final NativeActivity nativeActivity, final String skuName)
    {
        final Double price = sSkuToPriceDoubleMap.get(skuName);
        if (price != null)
        {
            double p = ((double)(Math.round(price * 1000.0)));
            return (int)p;
        }

        static_InsertSku(nativeActivity, skuName);
        static_UpdateSkus(nativeActivity);

        return -1;
    }

    public static String static_GetStatusString(final NativeActivity nativeActivity)
    {
        final String statusString = sStatusStringPurchases.get();
        if (statusString == null) return "";

        return statusString;
    }

    public static void static_InsertSku(final NativeActivity nativeActivity, final String skuName)
    {
        sSkusAll.add(skuName);
    }

	/**
	 * Waiting is recorded before the guards, so an early return also leaves Waiting. The code is
	 * replaced only if makePurchase finds details and launches the purchase flow.
	 */
	public static void static_MakePurchase(final NativeActivity nativeActivity, final String skuName)
	{
        sResponseCode_MakePurchase = kPortisErrorCode_Waiting;
        if (nativeActivity == null) return;
        if (skuName == null) return;
        if (sInstance == null) return;

		PortisThread.runOnMain(new Runnable() { @Override public void run()
		{
			sInstance.makePurchase(nativeActivity, skuName);

		}}, "static_MakePurchase");
	}

	public static boolean static_IsProcessingPurchase(final NativeActivity nativeActivity) { return false; }

    /**
     * Each poll also calls connect, which starts a connection only from Initialized or after a
     * Failure, so polling this getter is what retries a dropped connection.
     */
    public static int static_GetNumPurchases(final NativeActivity nativeActivity)
    {
        if (sInstance != null) sInstance.connect();
        return sNumPurchases;
    }

	private com.android.billingclient.api.c mBillingClient = null;
	/**
	 * Two guards: sIsInit stops repeat calls, and the status check stops a call once the state has
	 * moved on. The instance is created on the main thread, so it may still be null right after
	 * this returns.
	 */
	public static void static_InitBilling(final NativeActivity nativeActivity)
	{
		if (nativeActivity == null) return;
		if (sIsInit.getAndSet(true) == true) return;
		{
			final AtomicInteger status = sStatus_PortisBilling;
			if (status.get() != kStatus_Uninitialized) return;
			status.set(kStatus_Initialized);
		}

		PortisThread.runOnMain(new Runnable() { @Override public void run()
        {
        if (sInstance == null)
        {
            sInstance = new PortisBilling();
            sInstance.init(nativeActivity);
        }

        } }, "PortisBilling.static_InitBilling");
	}

    /**
     * Requests prices for a snapshot of every registered SKU; the copy keeps later insertions out
     * of this request.
     */
    public static void static_UpdateSkus(final NativeActivity nativeActivity)
    {
        if (sInstance == null) return;

        final List<String> skuList = new ArrayList<>(sSkusAll);
        sInstance.updateSkuInfos(skuList);
    }

    /**
     * Re-queries purchases on resume, but only after the connection reached Success; the empty
     * list means only the query's own results are reported.
     */
    public static void static_OnResume()
    {
        final PortisBilling instance = sInstance;
        if (instance == null) { Log.w("portisjava", "billing sInstance was null"); return; }

        final AtomicInteger status = sStatus_PortisBilling;
        if (status.get() != kStatus_Success) { Log.w("portisjava", "billing status was not success"); return; }

        instance.updatePurchaseData(new ArrayList<k>());
    }

    private PortisBilling()
	{
	}

	/**
	 * Builds mBillingClient from the application context once, handing this instance to the
	 * builder, then starts the first connection.
	 */
	private void init(final NativeActivity nativeActivity)
	{
        if (nativeActivity == null) return;

        final Context applicationContext = nativeActivity.getApplicationContext();
        if (applicationContext == null) return;

        if (mBillingClient == null)
        {
            final c.a_2 builder = c.a(applicationContext);
            builder.a().a(this);
            mBillingClient = builder.b();
        }

        connect();
	}

	/**
	 * Setting Connecting or Reconnecting before the request makes any further call return early
	 * until the listener reports success or disconnection.
	 */
	private void connect()
	{
		if (mBillingClient == null) return;

		final AtomicInteger status = sStatus_PortisBilling;
		// Only (re)connect when initialized or after a failure
		boolean skip = false;
		if (status.get() == kStatus_Connecting) skip = true;
        if (status.get() == kStatus_Reconnecting) skip = true;
        if (status.get() == kStatus_Uninitialized) skip = true;
        if (status.get() == kStatus_Success) skip = true;
		if (skip) return;

        if (status.get() == kStatus_Failure) { status.set(kStatus_Reconnecting); }
        else { status.set(kStatus_Connecting); }

        final com.android.billingclient.api.e listener = new com.android.billingclient.api.e()
		{
			// Failure lets the next connect call, for example from static_GetNumPurchases, start
			// over as Reconnecting.
			@Override public void onBillingServiceDisconnected()
			{
                status.set(kStatus_Failure);
                ++sNumConnectionAttemptsFailed;
            }

            // Status becomes Success whatever code the result carries; that code is only stored
            // for polling. Purchases are then re-queried, and prices requested if any SKUs are
            // registered.
            @Override public void onBillingSetupFinished(final g debugResult)
			{
                ++sNumConnectionAttemptsSuccess;
                if (debugResult != null) sResponseCode_BillingSetupFinished = debugResult.a();

                status.set(kStatus_Success);
                updatePurchaseData(new ArrayList<k>());

                {
                    final List<String> skuList = new ArrayList<>();
                    skuList.addAll(sSkusAll);
                    if (skuList.isEmpty() == false) updateSkuInfos(skuList);
                }

			}
        };

		mBillingClient.a(listener);
	}

	/**
	 * Queries owned "inapp" purchases and merges them with purchases_input (the list from
	 * onPurchasesUpdated, or empty). The one response then rebuilds the purchased SKU string, the
	 * diagnostic status string and sNumPurchases.
	 */
	private void updatePurchaseData(final List<k> purchases_input)
	{
		if(mBillingClient == null) return;
		final l listener = new l()
		{
			@Override public void onQueryPurchasesResponse(final g billingResult, final List<k> purchases_query)
			{
                sResponseCode_QueryPurchase = billingResult.a();

                final List<k> purchases_all = new ArrayList<>();
                sResponseCode_QueryPurchase = billingResult.a();
                int q = -1;
                if (purchases_query != null)
                {
                    q = purchases_query.size();
                    purchases_all.addAll(purchases_query);
                }

                // Input purchases go after the queried ones, so a purchase present in both lists
                // is processed twice.
                purchases_all.addAll(purchases_input);

                final int argSize = purchases_input.size();
                // Header of the diagnostic text, for example "ArgSz=0 QuerySz=2"; QuerySz stays -1
                // when the query list was null.
                String statusString = new String("ArgSz=" + Integer.toString(argSize) + " QuerySz=" + Integer.toString(q) + "\n");
                final List<String> portisSkuList = new ArrayList<>();
                int iii = 1;
                int numPurchases = 0;
                for (final k purchase : purchases_all)
                {
					boolean purchased = false;
                    statusString += Integer.toString(iii) + "/" + Integer.toString(purchases_all.size()) + " ";
                    ++iii;

                    // Each entry adds a line starting "i/total". Null entries, and entries whose
                    // e() list is null or empty, are noted and skipped without being acknowledged.
                    if (purchase == null) { statusString += "purchase = null\n"; continue; }
                    final List<String> skuList = purchase.e();
                    if (skuList == null) { statusString += "skuStrings == null\n"; continue; }
                    if (skuList.isEmpty()) { statusString += "skuStrings is empty\n"; continue; }
                    for (final String s : skuList)
                    {
                        statusString += (s + " ");
                        // The (duplicate) marker only checks SKUs collected from earlier purchased
                        // entries; the SKU is still added again below.
                        if (portisSkuList.contains(s)) { statusString += "(duplicate)\n"; }
                    }

                    statusString += (purchase.f() ? "A=true " : "A=false ");
                    {
                        final int state = purchase.a();
                        // Every entry that gets here is passed to acknowledgePurchase whatever its
                        // state, but only state 1 counts as purchased.
                        statusString += (state == 2 ? "state=PENDING " : (state == 1 ? "state=PURCHASED" : state == 0 ? "state=UNSPEC" : Integer.toString(state)));
                        acknowledgePurchase(purchase);
                        purchased = state == 1;
                    }

                    if (purchased)
                    {
                        // numPurchases counts SKUs, not entries: one purchased entry listing two
                        // SKUs adds 2.
                        for (final String s : skuList) { portisSkuList.add(s); ++numPurchases; }
                    }

                    statusString += "\n";
                }

                // Each SKU gets a leading comma and the first one is stripped: ["gold","gem"]
                // gives ",gold,gem", then "gold,gem".
                String skusListCommaSeparated = "";
                for (final String s : portisSkuList) { skusListCommaSeparated += ("," + s); }
                if (skusListCommaSeparated.isEmpty() == false) { if (skusListCommaSeparated.charAt(0) == ',') { skusListCommaSeparated = skusListCommaSeparated.substring(1); } }

                // The strings are built locally and stored only after the whole list is processed,
                // so readers never see a partly built value.
                sPurchasedSkusCommaSeparated.set(skusListCommaSeparated);
                sStatusStringPurchases.set(statusString);
                sNumPurchases = numPurchases;
			}
		};

        mBillingClient.a("inapp", listener);
	}

	/**
	 * Entries already reporting f() as true only record Before. Others send an acknowledge request
	 * built from c(), and the answer sets sAcknowledgeStatus and sResponseCode_Acknowledge.
	 */
	private void acknowledgePurchase(final k purchase_ack)
    {
        if (purchase_ack == null)  { return; }
		if (purchase_ack.f())      { sAcknowledgeStatus = kAcknowledgeStatus_Before; return; }

        final com.android.billingclient.api.a_2 acknowledgePurchaseParams = com.android.billingclient.api.a_2.a().a(purchase_ack.c()).a();
        final b acknowledgeListener = new b()
		{
            @Override public void onAcknowledgePurchaseResponse(final g debugResult)
			{
                final int responseCode = debugResult.a();
                sResponseCode_Acknowledge = responseCode;
                // 0 = OK, 7 = item already owned
                if ((responseCode == 0) || (responseCode == 7)) { sAcknowledgeStatus = kAcknowledgeStatus_Now; }
			    else { sAcknowledgeStatus = kAcknowledgeStatus_Error; }
            }
        };

		mBillingClient.a(acknowledgePurchaseParams, acknowledgeListener);
	}

    /**
     * Two asynchronous steps: fetch details for this one SKU, then launch the purchase flow on the
     * main thread with the first detail returned. An empty list leaves sResponseCode_MakePurchase
     * at Waiting; a null list sets sSkuListSize to the Null sentinel.
     */
    private void makePurchase(final NativeActivity nativeActivity, final String skuName)
	{
        if (mBillingClient == null) { Log.e("portisjava", "mBillingClient was null"); return; }

        final List<String> skuList = new ArrayList<>();
        skuList.add(skuName);

        final p params = p.a().a(skuList).a("inapp").a();
        final com.android.billingclient.api.q listener = new com.android.billingclient.api.q()
		{
            @Override public void onSkuDetailsResponse(final g result, final List<o> skuDetailsList)
			{
                sResponseCode_GetSkuDetails = result.a();
                Log.i("portisjava", "response_code:" + sResponseCode_GetSkuDetails);
                if (skuDetailsList == null) { sSkuListSize = kPortisErrorCode_Null; return; }

                sSkuListSize = skuDetailsList.size();
                if (skuDetailsList.isEmpty())
                {
                    Log.w("portisjava", "skuDetailsResult.getDebugMessage:" + result.c());
                }
                else
                {
                    final o skuDetails = skuDetailsList.get(0);
                    final f billingParams = f.a().a(skuDetails).a();

                    PortisThread.runOnMain(new Runnable() { @Override public void run()
						{
                            sResponseCode_MakePurchase = (mBillingClient.a(nativeActivity, billingParams).a());

						}}, "makePurchase");
                }
            }
        };
		mBillingClient.a(params, listener);
	}

    /**
     * Updated purchases are not stored directly. The list, or an empty one when null, goes to
     * updatePurchaseData, which merges it with a fresh query.
     */
    @Override public void onPurchasesUpdated(final g billingResult, final List<k> purchases_input)
	{
        sResponseCode_OnPurchasesUpdated = billingResult.a();
        if (purchases_input == null) { updatePurchaseData(new ArrayList<k>()); }
        else { updatePurchaseData(purchases_input); }
	}

    /**
     * A request goes out only if none was sent before or at least 1000 ms have passed. For
     * example, calls at 5000 and 5400 ms send one request, and the skipped call is not retried
     * later.
     */
    private void updateSkuInfos(final List<String> skuList)
    {
        if (mBillingClient == null) return;

        final long prev = sUpdateSkuInfosTime.get();
        final long now = System.currentTimeMillis();
        if ((prev == 0) || (now - prev >= 1000))
        {
            sUpdateSkuInfosTime.set(now);
            final p params = p.a().a(skuList).a("inapp").a();
			final com.android.billingclient.api.q listener = new com.android.billingclient.api.q()
			{
                @Override public void onSkuDetailsResponse(final g result, final List<o> skuDetailsList)
				{
                    if (skuDetailsList == null) return;

                    for (final o skuDetail : skuDetailsList)
					{
                        final String skuID = skuDetail.c();

                        String price = skuDetail.b();

						{
							// The division and cut truncate rather than round: 1990000 gives 1.99
							// and "1.99", 12500000 gives "12.5", and 999990 gives 0.99999, then
							// "0.99".
							final double priceRaw = (double)skuDetail.a();
							final double loprice = priceRaw / 1000000.0;

                            String priceIntString = "" + loprice;

                            // Keep at most two decimals
                            int index = priceIntString.indexOf('.');
                            if (index >= 0)
                            {
                                String part1 = priceIntString.substring(0, index);
                                String part2 = priceIntString.substring(index + 1);
                                index = part2.length() > 2 ? 2 : part2.length();
                                priceIntString = part1 + "." + part2.substring(0, index);
                            }

                            // The shortened number goes in front of the text from b(), separated
                            // by a space, and that combined string is what static_GetPriceString
                            // returns.
                            price = priceIntString + " " + price;

                            sSkuToPriceStringMap.put(skuID, price);
							sSkuToPriceDoubleMap.put(skuID, loprice);

                        }

                    }
				}
            };

            mBillingClient.a(params, listener);
        }
    }
}

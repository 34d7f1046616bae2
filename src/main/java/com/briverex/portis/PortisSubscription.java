/*
 * Stores two static subscription flags, each false until its setter runs, and returns them
 * unchanged through the static_ getters.
 */
package com.briverex.portis;

import android.app.NativeActivity;

public class PortisSubscription 
{
	
	static private boolean sIsSubscriptionActive				= false;
	static private boolean sIsSubscriptionExpired				= false;
	
	public static void SetSubscriptionActive(boolean inActive)
	{
		sIsSubscriptionActive = inActive;
	}
	
	/**
	 * Independent of the active flag, so both getters can report true at the same time.
	 */
	public static void SetSubscriptionExpired(boolean inExpired)
	{
		sIsSubscriptionExpired = inExpired;
	}
	
	public static boolean static_IsSubscriptionActive(NativeActivity activity)
	{
		return sIsSubscriptionActive;
	}
	
	public static boolean static_IsSubscriptionExpired(NativeActivity activity)
	{
		return sIsSubscriptionExpired;
	}
}

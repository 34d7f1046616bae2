/*
 * Forwards named analytics events from native callers to Firebase Analytics, each carrying one
 * int, float or string under the VALUE parameter.
 */
package com.briverex.portis;

import android.app.NativeActivity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PortisFirebase
{
    /**
     * Null until setFirebaseAnalytics is called; every logging method silently drops its event
     * while it is null or the activity or event name is null.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    public static void setFirebaseAnalytics(final FirebaseAnalytics firebaseAnalytics) { sFirebaseAnalytics = firebaseAnalytics; }

    public static void static_logEventInt(final NativeActivity nativeActivity, final String signal, final int arg)
    {
        if (nativeActivity == null) return;
        if (signal == null) return;
        if (sFirebaseAnalytics == null) return;

        final Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.VALUE, arg);
        sFirebaseAnalytics.logEvent(signal, bundle);
    }

    public static void static_logEventFloat(final NativeActivity nativeActivity, final String signal, final float arg)
    {
        if (nativeActivity == null) return;
        if (signal == null) return;
        if (sFirebaseAnalytics == null) return;

        final Bundle bundle = new Bundle();
        bundle.putFloat(FirebaseAnalytics.Param.VALUE, arg);
        sFirebaseAnalytics.logEvent(signal, bundle);
    }

    /**
     * Unlike the numeric variants, a null string value also drops the event instead of sending an
     * empty one.
     */
    public static void static_logEventString(final NativeActivity nativeActivity, final String signal, final String keyval)
    {
        if (nativeActivity == null) return;
        if (signal == null) return;
        if (keyval == null) return;
        if (sFirebaseAnalytics == null) return;

        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, keyval);
        sFirebaseAnalytics.logEvent(signal, bundle);
    }
}

// Stand-in for Firebase Analytics, with only the members the app calls; events go to the log, not to a server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /** Writes the event's name and each parameter to the log. */
    public void logEvent(String name, Bundle params)
    {
        // There are no name checks here; Firebase Analytics drops events with overlong or invalid
        // names.
        final StringBuilder sb = new StringBuilder(name);
        if (params != null)
        {
            for (final String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", sb.toString());
    }

    public static class Param
    {
        public static final String VALUE = "value";
    }
}

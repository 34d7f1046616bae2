/*
 * Logs each hand-off under the "portisjava" tag, which the tests read back, then queues the
 * Runnable on the main looper, so posts from one thread run in the order they were made.
 * isReleaseBuild reports the fixed debug flag.
 */
package com.briverex.portis;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Hands work from the engine's threads to the main thread. The tag names the caller in the log.
 */
public class PortisThread
{
    /**
     * The build made here is a debug build, so ads take the test unit.
     */
    private static final boolean sIsReleaseBuild = false;

    public static boolean isReleaseBuild() { return sIsReleaseBuild; }

    /**
     * Posts the Runnable to the main looper, so it runs after the caller returns even on the main
     * thread.
     */
    public static void runOnMain(final Runnable runnable, final String tag)
    {
        Log.i("portisjava", "runOnMain: " + tag);
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

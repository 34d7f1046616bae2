/*
 * Forwards to PortisThread.runOnMain unchanged, so UI work queues behind earlier main-thread
 * posts.
 */
package com.briverex.portis;

/**
 * Runs view work on the UI thread, which is the main thread; PortisThread holds the logic.
 */
public class PortisUiThread
{
    public static void run(final Runnable runnable, final String tag)
    {
        PortisThread.runOnMain(runnable, tag);
    }
}

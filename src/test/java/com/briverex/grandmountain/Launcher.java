/*
 * Starts the app the way a device launcher would. It asks the package manager for the declared
 * launch intent, loads the activity class that the intent names, and drives that activity through
 * Robolectric's full setup to resumed. Tests therefore get the same entry activity a device would
 * start, and phone() hands back only that resumed activity.
 */
package com.briverex.grandmountain;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a launcher does: the launch intent the manifest declares, up to resumed. */
public final class Launcher
{
    private Launcher() { }

    public static ActivityController<? extends PortisNativeActivity> start(boolean tv)
    {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The manifest must declare the matching launcher entry (leanback for TV); otherwise the
        // intent is null and getComponent throws below.
        final Intent intent = tv ? pm.getLeanbackLaunchIntentForPackage(packageName) : pm.getLaunchIntentForPackage(packageName);
        try
        {
            // asSubclass throws ClassCastException if the declared activity is not a
            // PortisNativeActivity.
            final Class<? extends PortisNativeActivity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(PortisNativeActivity.class);
            return Robolectric.buildActivity(activityClass, intent).setup();
        }
        catch (ClassNotFoundException e)
        {
            // A launch class that cannot be loaded means the test setup is broken, so it fails as
            // an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    public static PortisNativeActivity phone() { return start(false).get(); }
}

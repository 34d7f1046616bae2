/*
 * Launches the game activity under Robolectric and checks what the engine side needs from it. Both
 * the phone and TV entry points must reach resumed with the system bars hidden, and billing must
 * report connected (status 3). An activity result must be logged on its way to the native layer,
 * and bars that show are hidden again after a delay. Storage permission is requested only when
 * SDK_INT is set to an old level.
 */
package com.briverex.grandmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.briverex.portis.PortisAndroidMethods;
import com.briverex.portis.PortisBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PortisNativeActivityTest
{
    /**
     * The full immersive-sticky flag set that the decor view must hold once the bars are hidden;
     * asserts compare it exactly, so adding or dropping a flag in the activity breaks them.
     */
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Matches by substring, so the expected text may be just the start of a longer log message.
     */
    private static boolean logged(String tag, String text)
    {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test public void startsOnPhone()
    {
        final ActivityController<? extends PortisNativeActivity> controller = Launcher.start(false);
        final PortisNativeActivity activity = controller.get();

        assertSame(PortisNativeActivity.class, activity.getClass());
        assertSame(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        // 3 is the connected status that PortisBillingTest also reads, so the billing connection
        // must be finished by the end of setup.
        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(HIDDEN, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test public void startsOnTv()
    {
        final ActivityController<? extends PortisNativeActivity> controller = Launcher.start(true);

        // The leanback launch intent must name the TV subclass, not the phone activity.
        assertSame(PortisNativeTVActivity.class, controller.get().getClass());
        assertSame(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get()));
        assertEquals(HIDDEN, controller.get().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test public void activityResultReachesTheEngine()
    {
        final PortisNativeActivity activity = Launcher.phone();
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // Request code 7 is arbitrary, but it must come back unchanged in the log line checked
        // below.
        activity.startActivityForResult(pick, 7);

        // The shadow delivers the result as if the picked activity returned RESULT_OK (-1) with an
        // empty data intent, hence resultCode=-1 and intent=set.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());

        assertTrue(logged("portisnative", "onActivityResult requestCode=7 resultCode=-1 intent=set"));
        // The Java side must log again after the native call returns, so a call that throws or
        // hangs fails here.
        assertTrue(logged("portisjava", "nativeOnActivityResult after"));
    }

    @Test public void barsAreHiddenAgain()
    {
        final PortisNativeActivity activity = Launcher.phone();
        final View decorView = activity.getWindow().getDecorView();

        // A bar shows: the window reports it, and the bars are hidden again 2 s later, not before.
        decorView.setSystemUiVisibility(0);
        // 1900 ms stays under the 2 s delay, so the bars must still show; the next 600 ms brings
        // the total to 2500 ms, which is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, decorView.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HIDDEN, decorView.getSystemUiVisibility());

        decorView.setSystemUiVisibility(0);
        // Regaining focus must hide the bars immediately, with no looper time passing.
        activity.onWindowFocusChanged(true);
        assertEquals(HIDDEN, decorView.getSystemUiVisibility());

        decorView.setSystemUiVisibility(0);
        PortisAndroidMethods.static_SetImmersiveMode(activity);
        // The helper is expected to queue its work, so the main looper is drained before the flags
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HIDDEN, decorView.getSystemUiVisibility());
    }

    @Test public void storagePermissionAskedOnOldAndroid()
    {
        // At the default SDK level, launch asks for no permission at all.
        assertNull(shadowOf(Launcher.phone()).getLastRequestedPermission());

        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final, so ReflectionHelpers rewrites it; the finally block restores it
        // so later tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try
        {
            final ShadowActivity.PermissionsRequest request = shadowOf(Launcher.phone()).getLastRequestedPermission();
            // Request code 1, with READ_EXTERNAL_STORAGE as the first permission, is what the
            // activity must send on SDK 24.
            assertEquals(1, request.requestCode);
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // After the grant, a fresh launch must not ask again.
            assertNull(shadowOf(Launcher.phone()).getLastRequestedPermission());
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

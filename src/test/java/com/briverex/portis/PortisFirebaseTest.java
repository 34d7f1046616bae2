/*
 * Checks that each typed logEvent helper sends the event name with a single value, read back from
 * the "FirebaseAnalytics" log tag. A null name, activity or string value must send nothing.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;

import com.briverex.grandmountain.Launcher;
import com.briverex.grandmountain.PortisNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PortisFirebaseTest
{
    private static List<String> events()
    {
        // Keeps messages in call order, so the list assert below also checks ordering.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test public void logsEvents()
    {
        final PortisNativeActivity activity = Launcher.phone();

        PortisFirebase.static_logEventInt(activity, "summit_reached", 3);
        PortisFirebase.static_logEventFloat(activity, "run_time", 1.5f);
        PortisFirebase.static_logEventString(activity, "slope", "black");
        assertEquals(List.of("summit_reached value=3", "run_time value=1.5", "slope value=black"), events());

        // Clearing the log means only output from the null calls can appear below.
        ShadowLog.clear();
        PortisFirebase.static_logEventInt(activity, null, 3);
        PortisFirebase.static_logEventFloat(null, "run_time", 1.5f);
        PortisFirebase.static_logEventString(activity, "slope", null);
        assertEquals(List.of(), events());
    }
}

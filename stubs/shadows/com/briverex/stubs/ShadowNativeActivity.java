// Stand-in for the device's part of android.app.NativeActivity: a Robolectric shadow. On a device,
// NativeActivity.onCreate finds and starts the engine's library through the app's dex class
// loader; under Robolectric there is none, so onCreate runs Activity's own onCreate and loads nothing.
package com.briverex.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
    @RealObject private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState)
    {
        // Unlike NativeActivity.onCreate, it also doesn't take the window's surface or input queue
        // for native code.
        reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}

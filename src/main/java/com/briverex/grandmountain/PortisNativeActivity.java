/*
 * Runs a game whose main loop is native code. Before handing control to NativeActivity, it sets up
 * billing, Firebase analytics and the ad context, and loads the native library. It keeps the
 * window in immersive fullscreen by setting the same system UI flags on resume and on focus
 * change. When either bar reappears, it sets them again two seconds later. Activity results are
 * passed on to the native side through nativeOnActivityResult.
 */
package com.briverex.grandmountain;

import android.Manifest;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briverex.portis.PortisAdMob;
import com.briverex.portis.PortisBilling;
import com.briverex.portis.PortisFirebase;

public class PortisNativeActivity extends NativeActivity implements View.OnSystemUiVisibilityChangeListener {
	/**
	 * Implemented in the library loaded in onCreate, so it can only be bound after that load has
	 * run.
	 */
	public static native void nativeOnActivityResult(Activity obj,int requestCode,int resultCode,Intent imageReturnedIntent);
	private FirebaseAnalytics firebaseAnalytics = null;
	/**
	 * Held in a field so that removeCallbacks in onSystemUiVisibilityChange can cancel the same
	 * pending instance before posting it again.
	 */
	private final Runnable hideSystemUiRunnable = new Runnable()
	{
			public void run()
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Anything the native call throws as an Exception is logged here and not rethrown, so the
		// activity keeps running and that result is dropped.
		try
		{
			Log.i("portisjava", "nativeOnActivityResult before");
			nativeOnActivityResult(this, requestCode, resultCode, imageReturnedIntent);
			Log.i("portisjava", "nativeOnActivityResult after");
		}
		catch (Exception e)
		{
			Log.i("portisjava", "nativeOnActivityResult exception");
			String emsg = e.getMessage();
			// getMessage can be null, so a fixed text stands in and the log call always gets a
			// string.
			if (emsg == null)
				emsg = "null";
			Log.e("portisjava", emsg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The read permission is asked for only on API 24 and below, with request code 1. The
		// user's answer is not awaited, and startup goes on at once.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
		{
			int readPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
			boolean granted = (readPermission == PackageManager.PERMISSION_GRANTED);

			if (!granted)
			{
				String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
				ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
			}
		}

		// Each service setup has its own try block, so a failure in billing does not skip
		// Firebase, and neither one stops the activity from starting.
		try
		{
			PortisBilling.static_InitBilling(this);
		}
		catch (Exception e)
		{
			Log.w("portisjava", "Billing exception:" + e.toString());
		}

		try
		{
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			PortisFirebase.setFirebaseAnalytics(firebaseAnalytics);
		}
		catch (Exception e)
		{
			Log.w("portisjava", "Firebase analytics exception:" + e.toString());
		}

		// Init the adMob code
		PortisAdMob.the().setContext(this);
		// Load native library
		try {
			// Loaded before super.onCreate, which is where NativeActivity starts the native side.
			System.loadLibrary("portis_native_activity");
		} catch(Exception e) {
			Log.e("portisjava", "could not load native library:" + e.toString());
		}
		// call super for final work
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, once the window and decor view exist.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
	}

	@Override public void onPause() {
		Log.i("portisjava", "onPause start...");
		super.onPause();
		Log.i("portisjava", "...onPause fin.");
	}


	/**
	 * The flags are applied before super.onResume, so the window comes back already fullscreen.
	 * Billing's resume hook also runs first.
	 */
	@Override protected void onResume()
	{
		Window w = getWindow();
		if (w == null) {
			Log.w("portisjava", "windows was null");
		}
		else
		{
			w.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			PortisBilling.static_OnResume();
			super.onResume();
		}
	}

	@Override public void onStop()
	{
		super.onStop();
	}

	/**
	 * Focus returns after dialogs, the ad screen or other overlays, which can bring the bars back,
	 * so the flags are applied again here.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i("portisjava", "onWindowFocusChanged start...");
		Window w = getWindow();
		if (w == null)
		{
			Log.w("portisjava", "windows was null");
			return;
		}
		else
		{
			w.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			super.onWindowFocusChanged(hasFocus);
		}
		Log.i("portisjava", "... onWindowFocusChanged fin.");
	}


	public void onSystemUiVisibilityChange(int visibility)
	{
		// Either bar being visible is enough. For example, visibility 0 has both bits clear, so
		// the hide is scheduled.
		if (((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) || ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0))
		{
			// The handler is null while the decor view is not attached, and then no hide is
			// scheduled.
			Handler decorViewHandler = getWindow().getDecorView().getHandler() ;
			if (decorViewHandler != null)
			{
				// Removing before posting keeps at most one hide pending, so repeated changes
				// restart the 2000 ms wait instead of stacking runs.
				decorViewHandler.removeCallbacks(hideSystemUiRunnable) ;
				decorViewHandler.postDelayed(hideSystemUiRunnable, 2000) ;
			}
		}
	}
}

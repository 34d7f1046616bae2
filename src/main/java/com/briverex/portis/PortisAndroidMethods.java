/*
 * Static helpers that take the running NativeActivity and do one platform task each. They report
 * device facts, open outside pages through ACTION_VIEW intents, fetch a URL as text, and vibrate.
 * Window changes and sending the task to the back are handed to PortisUiThread as Runnables rather
 * than done on the calling thread. Most queries catch exceptions and return a fallback such as "",
 * -1 or false, while the web, Discord and Instagram openers let launch failures reach the caller.
 */
package com.briverex.portis;

import android.app.ActivityManager;
import android.app.NativeActivity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class PortisAndroidMethods
{
    /**
     * Scales by densityDpi/160 from the system display metrics and rounds. For example, 24 dp at
     * 480 dpi gives 24 * 3 = 72 px.
     */
    private static int convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    /**
     * Sends the task to the background rather than finishing the activity. The true argument moves
     * it whether or not this activity is the task's root.
     */
    public static void static_FinishActivity(final NativeActivity nativeActivity)
    {
        if(nativeActivity == null) return;

        Runnable r = new Runnable()
        {
            public void run()
            {
                nativeActivity.moveTaskToBack(true);
            }
        };

        PortisUiThread.run(r,"static_FinishActivity");
    }

    /**
     * The activity is not used. The result has the form "MANUFACTURER - MODEL".
     */
    public static String static_GetDeviceManufacturer(NativeActivity nativeActivity)
    {
        return Build.MANUFACTURER+" - "+Build.MODEL;
    }

    /**
     * Only the Wi-Fi address is reported. Formatter.formatIpAddress turns the int address into
     * dotted form, and a missing manager or any exception leaves "".
     */
    public static String static_GetIPv4Address(NativeActivity nativeActivity)
    {
        String result = "";

        try
        {
            Context applicationContext = nativeActivity.getApplicationContext();

            WifiManager wifiMgr = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null)
            {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                result = Formatter.formatIpAddress(ip);
            }
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
        }

        return result;
    }

    /**
     * Returns four comma-joined fields: available, total, threshold, and lowMemory as 1 or 0, for
     * example "...,...,...,0". A missing context or service gives "".
     */
    public static String static_GetMemoryInfo(NativeActivity nativeActivity)
    {
        Context applicationContext = nativeActivity.getApplicationContext();
        if(applicationContext == null)
        {
            return "";
        }

        ActivityManager actManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(actManager == null)
        {
            return "";
        }

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        // all values are in bytes
        String result = ""+memInfo.availMem+","+memInfo.totalMem+","+memInfo.threshold+","+(memInfo.lowMemory?1:0);

        return result;
    }

    /**
     * Returns -1 when the package info cannot be read. The int cast keeps whole minutes, and a
     * device clock set before the install time gives a negative count.
     */
    public static int static_GetMinutesSinceInstall(NativeActivity nativeActivity)
    {
        int result = -1;

        try
        {
            Context context = nativeActivity.getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // 7,200,000 ms elapsed gives 7200000 / 1000 / 60 = 120 minutes.
            long installMillis = packageInfo.firstInstallTime;
            long nowMillis = System.currentTimeMillis();
            long diffMinutes = (nowMillis - installMillis) / 1000 / 60;
            result = (int)diffMinutes;
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
        }

        return result;
    }

    public static String static_GetPackageName(NativeActivity nativeActivity)
    {
        return nativeActivity.getApplicationContext().getPackageName();
    }

    /**
     * Returns the default locale's three-letter language code. An exception or null result becomes
     * "".
     */
    public static String static_GetPhoneISO3Language(NativeActivity activity)
    {
        String result = "";
        try
        {
            result = Locale.getDefault().getISO3Language();
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
        }
        if(result == null)
        {
            result = "";
        }
        return result;
    }


    /**
     * Treats a status bar taller than 24 dp as a sign of a notch. For example, at 440 dpi the
     * limit is round(24 * 2.75) = 66 px, so an 80 px bar gives true. If the dimen resource is not
     * found its id is 0, the height counts as 0, and the result is false.
     */
    public static boolean static_HasNotch(NativeActivity nativeActivity)
    {
        if(nativeActivity == null) return false;

        boolean result = false;
        try
        {
            Resources resources = nativeActivity.getResources();
            if(resources == null) return false;

            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
            int pixel = convertDpToPixel(24);
            result = (statusBarHeight > pixel);
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * True only when the UI mode type is television. A missing service or any exception gives
     * false.
     */
    public static boolean static_IsAndroidTV(NativeActivity activity)
    {
        try
        {
            UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null)
            {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
        }

        return false;
    }

    /**
     * Checks for a system feature string. Any exception gives false.
     */
    public static boolean static_IsChromeBook(NativeActivity activity)
    {
        try
        {
            Context context = activity.getApplicationContext();
            return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
        }
        return false;
    }

    /**
     * No null checks are made, and an ActivityNotFoundException from startActivity reaches the
     * caller.
     */
    public static void static_OpenDiscord(NativeActivity nativeActivity, String discord)
    {
        Uri uri = Uri.parse(discord);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(intent);
        return;
    }

    public static void static_OpenFacebook(NativeActivity nativeActivity, String facebookPage)
    {
        if(nativeActivity == null) return;

        Context context = nativeActivity.getApplicationContext();
        if(context == null) return;

        PackageManager packageManager = context.getPackageManager();
        if(packageManager == null) return;

        Uri uri = Uri.parse(facebookPage); // default web link

        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled)
            {
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookPage);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w("portisjava", "Facebook app not installed");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(intent);
        return;
    }

    public static void static_OpenInstagram(NativeActivity nativeActivity, String instagram)
    {
        Uri uri = Uri.parse(instagram);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package makes the intent resolve only to that app. The query below checks
        // whether anything matches before launching.
        intent.setPackage("com.instagram.android");

        Context context = nativeActivity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = list.size() > 0;

        if (isIntentSafe)
        {
            nativeActivity.startActivity(intent);
        }
        else
        {
            // The fallback is a new intent without the package, so any handler of the link, such
            // as a browser, can open it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram));
            nativeActivity.startActivity(intent);
        }
    }

    public static void static_OpenRateUs(NativeActivity nativeActivity)
    {
        // Tries the store app's market link first, with a fixed package id.
        Uri uri = Uri.parse("market://details?id=" + "com.briverex.grandmountain");
        if(uri == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            nativeActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.w("portisjava", e.toString());
            // Falls back to the store's web page when no app handles the market link. If that also
            // fails, it is only logged.
            try
            {
                nativeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.briverex.grandmountain")));
            }
            catch (ActivityNotFoundException es)
            {
                Log.w("portisjava", es.toString());
            }
        }
    }


    public static void static_OpenWeb(NativeActivity nativeActivity, String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(intent);
        return;
    }

    /**
     * Reads the whole body on the calling thread. Lines are joined with "\n", each with a trailing
     * newline, and the platform default charset is used. Only the connect timeout is set. Any
     * failure, including the platform's refusal of network use on the main thread, gives "".
     */
    public static String static_ReadURL(NativeActivity nativeActivity, String inURL)
    {
        String result = "";
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(inURL);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(60000 /* milliseconds */);

            InputStream in = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader rd = new BufferedReader(isw);
            StringBuilder sb = new StringBuilder();
            String l;
            while ((l = rd.readLine()) != null)
            {
                sb.append(l).append("\n");
            }
            rd.close();
            result = sb.toString();
        }
        catch (Exception e)
        {
            Log.w("portisjava", e.toString());
            result = "";
        }
        finally
        {
            if (urlConnection != null)
            {
                // Also closes the body's stream when a read fails before rd.close().
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Applies the same fullscreen flags as the activity. The work is posted through PortisUiThread
     * because view calls belong on the UI thread, and a null window or decor view makes it do
     * nothing.
     */
    public static void static_SetImmersiveMode(final NativeActivity nativeActivity)
    {
        if(nativeActivity == null) return;

        Runnable r = new Runnable()
        {
            public void run()
            {
                Window w = nativeActivity.getWindow();
                if (w == null) return;

                View decorView = w.getDecorView();
                if(decorView == null) return;

                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        };

        PortisUiThread.run(r,"static_SetImmersiveMode");
    }


    /**
     * Vibrates for the given milliseconds. A null activity, context or vibrator returns early, and
     * any exception, such as a missing vibrate permission, is silently ignored.
     */
    public static void static_Vibrate(NativeActivity activity, int milliseconds)
    {
        if(activity == null) return;

        try
        {
            Context context = activity.getApplicationContext();
            if(context == null) return;

            Vibrator v = context.getSystemService(Vibrator.class);
            if(v == null) return;

            v.vibrate(milliseconds);
        }
        catch(Exception e)
        {
        }
    }

}

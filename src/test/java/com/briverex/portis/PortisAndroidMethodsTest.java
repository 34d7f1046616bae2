/*
 * Checks the device, web and system helpers in PortisAndroidMethods against Robolectric shadows.
 * Device facts are read from Build, the locale, memory, Wi-Fi and install time, and TV, Chromebook
 * and notch detection are covered. For outside links, the URI opened depends on what the package
 * manager reports as installed or resolvable. Reading a URL is tested against a local HTTP server,
 * along with the posted finish and vibration calls. Several helpers must accept a null activity
 * without throwing.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;

import com.briverex.grandmountain.Launcher;
import com.briverex.grandmountain.PortisNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PortisAndroidMethodsTest
{
    /**
     * Shadow of the app's package manager; tests install packages, set features and register
     * intent handlers through it.
     */
    private static ShadowPackageManager packageManager()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Pops the next started intent and requires it to be a VIEW; each call consumes one intent, so
     * every open call needs exactly one nextPage.
     */
    private static Uri nextPage(PortisNativeActivity activity)
    {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /**
     * A resolver entry with only the package and activity name set, which is enough for the shadow
     * to treat the intent as resolvable.
     */
    private static ResolveInfo handler(String packageName)
    {
        final ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".ViewActivity";
        return resolveInfo;
    }

    @Test public void deviceFacts() throws Exception
    {
        final PortisNativeActivity activity = Launcher.phone();
        final Context app = RuntimeEnvironment.getApplication();

        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Peak 7");
        // Manufacturer and model are joined with " - ", so "Acme" and "Peak 7" give "Acme - Peak
        // 7".
        assertEquals("Acme - Peak 7", PortisAndroidMethods.static_GetDeviceManufacturer(activity));
        assertEquals("com.briverex.grandmountain", PortisAndroidMethods.static_GetPackageName(activity));

        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The ISO3 code of the default locale, so Locale.GERMANY gives "deu"; the default locale
        // is restored so other tests keep theirs.
        try { assertEquals("deu", PortisAndroidMethods.static_GetPhoneISO3Language(activity)); }
        finally { Locale.setDefault(locale); }

        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1000;
        memoryInfo.totalMem = 4000;
        memoryInfo.threshold = 200;
        memoryInfo.lowMemory = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // Fields come back comma-joined in the order avail, total, threshold, lowMemory, with true
        // written as 1.
        assertEquals("1000,4000,200,1", PortisAndroidMethods.static_GetMemoryInfo(activity));

        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        // The address set on the shadow Wi-Fi info must come back as dotted text.
        assertEquals("127.0.0.1", PortisAndroidMethods.static_GetIPv4Address(activity));
        // No Wi-Fi service: "".
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        assertEquals("", PortisAndroidMethods.static_GetIPv4Address(activity));

        // Install time is set 7,200,000 ms ago, and 7,200,000 / 60,000 = 120 minutes.
        packageManager().getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 7_200_000L;
        assertEquals(120, PortisAndroidMethods.static_GetMinutesSinceInstall(activity));
    }

    @Test public void formFactor()
    {
        final PortisNativeActivity activity = Launcher.phone();

        // The default emulated display has no cutout, and a null activity must give false rather
        // than throw.
        assertFalse(PortisAndroidMethods.static_HasNotch(activity));
        assertFalse(PortisAndroidMethods.static_HasNotch(null));

        assertFalse(PortisAndroidMethods.static_IsAndroidTV(activity));
        // TV is read from the UI mode type, so switching the shadow's mode flips the answer.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(PortisAndroidMethods.static_IsAndroidTV(activity));

        assertFalse(PortisAndroidMethods.static_IsChromeBook(activity));
        // Chromebook is detected through this ARC system feature alone.
        packageManager().setSystemFeature("org.chromium.arc.device_management", true);
        assertTrue(PortisAndroidMethods.static_IsChromeBook(activity));
    }

    @Test public void outsidePages()
    {
        final PortisNativeActivity activity = Launcher.phone();

        PortisAndroidMethods.static_OpenWeb(activity, "https://example.com/news");
        // OpenWeb passes the URL through unchanged; each call starts exactly one intent.
        assertEquals("https://example.com/news", nextPage(activity).toString());
        PortisAndroidMethods.static_OpenWeb(activity, "https://example.com/help");
        assertEquals("https://example.com/help", nextPage(activity).toString());
        PortisAndroidMethods.static_OpenDiscord(activity, "https://discord.gg/portis");
        // Discord links open the same way, as a plain VIEW of the given URL.
        assertEquals("https://discord.gg/portis", nextPage(activity).toString());

        // Facebook: the web link until the app is installed and enabled.
        final String page = "https://www.facebook.com/portis";
        PortisAndroidMethods.static_OpenFacebook(activity, page);
        assertEquals(page, nextPage(activity).toString());
        final PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = false;
        packageManager().installPackage(facebook);
        // Installed but disabled still counts as absent, so the web page opens again.
        PortisAndroidMethods.static_OpenFacebook(activity, page);
        assertEquals(page, nextPage(activity).toString());
        packageManager().getInternalMutablePackageInfo("com.facebook.katana").applicationInfo.enabled = true;
        PortisAndroidMethods.static_OpenFacebook(activity, page);
        assertEquals("fb://facewebmodal/f?href=" + page, nextPage(activity).toString());

        // Instagram: any handler, then the app once it resolves the link.
        final String profile = "https://instagram.com/_u/portis";
        PortisAndroidMethods.static_OpenInstagram(activity, profile);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With no Instagram handler registered, the intent carries no package, so any browser may
        // take it.
        assertNull(intent.getPackage());
        final Intent inApp = new Intent(Intent.ACTION_VIEW, Uri.parse(profile)).setPackage("com.instagram.android");
        // Registering a handler for the package-scoped intent is what makes the app path count as
        // available.
        packageManager().addResolveInfoForIntent(inApp, handler("com.instagram.android"));
        PortisAndroidMethods.static_OpenInstagram(activity, profile);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals(profile, intent.getData().toString());

        // Rate us: the web page when no store app takes the link, else the store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The fallback page uses http and must match exactly.
        final String storePage = "http://play.google.com/store/apps/details?id=com.briverex.grandmountain";
        packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), handler("com.example.browser"));
        PortisAndroidMethods.static_OpenRateUs(activity);
        // With only the web page resolvable, that page must be the one opened.
        assertEquals(storePage, nextPage(activity).toString());
        packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briverex.grandmountain")), handler("com.android.vending"));
        PortisAndroidMethods.static_OpenRateUs(activity);
        // Once the Play Store package resolves the market link, the market link is preferred over
        // the web page.
        assertEquals("market://details?id=com.briverex.grandmountain", nextPage(activity).toString());
    }

    @Test public void readUrl() throws Exception
    {
        final PortisNativeActivity activity = Launcher.phone();
        // Port 0 lets the system pick a free loopback port, which is read back below.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news.txt", exchange -> {
            // The body uses CRLF, and ReadURL must return each line ending in a lone \n, including
            // the last line.
            final byte[] body = "Summit open\r\nLift 3 closed".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("Summit open\nLift 3 closed\n", PortisAndroidMethods.static_ReadURL(activity, base + "/news.txt"));
            // A 404 from the server and a malformed URL must both give an empty string instead of
            // an exception.
            assertEquals("", PortisAndroidMethods.static_ReadURL(activity, base + "/missing.txt"));
            assertEquals("", PortisAndroidMethods.static_ReadURL(activity, "not a url"));
        }
        finally
        {
            // A zero delay frees the port at once, even if an assert failed.
            server.stop(0);
        }
    }

    @Test public void finishActivityMovesToBackground()
    {
        final PortisNativeActivity activity = Launcher.phone();

        // A null activity must be ignored without throwing.
        PortisAndroidMethods.static_FinishActivity(null);
        PortisAndroidMethods.static_FinishActivity(activity);
        // The move to back is posted, so it has not happened until the main looper runs.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test public void vibrate()
    {
        final PortisNativeActivity activity = Launcher.phone();

        PortisAndroidMethods.static_Vibrate(null, 100);
        PortisAndroidMethods.static_Vibrate(activity, 250);
        // The vibration must last exactly the milliseconds passed in.
        assertEquals(250, shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds());
    }
}

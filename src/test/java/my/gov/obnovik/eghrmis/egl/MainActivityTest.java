/*
 * Runs MainActivity under Robolectric and checks its start page and the OpenApp and UserExtra
 * plugins, calling plugin actions directly as the web page would. Each test first calls start,
 * which sets activity and appView. exec then looks the plugin up through appView and stores
 * whatever it sends in result, which assertResult checks. install registers fake apps with the
 * shadow package manager so openMyHRMIS has something to find.
 */
package my.gov.obnovik.eghrmis.egl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    MainActivity activity;
    CordovaWebView appView;
    /**
     * Holds the last result any exec callback sent; a plugin that sends nothing leaves the
     * previous value in place.
     */
    PluginResult result;

    // Starts the app as Android does, and plays the page load that Robolectric's WebView never finishes.
    void start(Intent intent) throws Exception
    {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // appView is a field of CordovaActivity, read by reflection because the tests need its
        // plugin manager.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        WebView webView = (WebView) appView.getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Started then finished, in that order, with the URL the activity actually requested, so
        // the page counts as loaded.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    // Runs a plugin's action as cordova.exec does.
    void exec(String service, String action, String args) throws Exception
    {
        // The id is fixed because only the sent result is kept, not routed back to any page.
        CallbackContext callbackContext = new CallbackContext("1", appView)
        {
            @Override
            public void sendPluginResult(PluginResult pluginResult)
            {
                result = pluginResult;
            }
        };
        appView.getPluginManager().getPlugin(service).execute(action, args, callbackContext);
    }

    void assertResult(PluginResult.Status status, String message)
    {
        // getStatus returns an int, so the expected enum is compared by its ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    void install(String packageName, int versionCode)
    {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = versionCode;
        packageInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
        // A launcher entry with activity "Main" is added too, so the package manager can resolve a
        // launch intent for the package and not just find it installed.
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = "Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    @Test
    public void startLoadsTheStartPage() throws Exception
    {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("www/index.html"));
    }

    @Test
    public void openMyHRMISStartsTheAppForTheMenu() throws Exception
    {
        start(new Intent(Intent.ACTION_MAIN));
        install("my.gov.obnovik.eghrmis.profile", 1);
        exec("OpenApp", "openMyHRMIS", "[\"profil\", \"ali\"]");
        assertResult(PluginResult.Status.OK, "Open package success");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("my.gov.obnovik.eghrmis.profile", started.getPackage());
        // The launch intent must carry exactly NEW_TASK, the package, and the second argument as
        // the user extra.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("ali", started.getStringExtra("MyHRMIS_User"));

        // With the mobile package at version 4 the call reports it as not installed; once version
        // 5 is installed it opens, and the dev package at version 4 is not chosen.
        install("my.gov.obnovik.eghrmis.mobile", 4);
        exec("OpenApp", "openMyHRMIS", "[\"cuti\", \"ali\"]");
        assertResult(PluginResult.Status.ERROR, "Package not install");
        assertNull(shadowOf(activity).getNextStartedActivity());
        install("my.gov.obnovik.eghrmis.mobile", 5);
        install("my.gov.obnovik.eghrmis.mobile.dev", 4);
        exec("OpenApp", "openMyHRMIS", "[\"cuti\", \"ali\"]");
        assertEquals("my.gov.obnovik.eghrmis.mobile", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void openMyHRMISFailsWithoutTheApp() throws Exception
    {
        start(new Intent(Intent.ACTION_MAIN));
        exec("OpenApp", "openMyHRMIS", "[\"profil\", \"ali\"]");
        assertResult(PluginResult.Status.ERROR, "Package not install");
    }

    @Test
    public void getUserExtraGivesTheHandedOverUser() throws Exception
    {
        start(new Intent(Intent.ACTION_MAIN).putExtra("MyHRMIS_User", "ali"));
        exec("UserExtra", "getUserExtra", "[]");
        assertResult(PluginResult.Status.OK, "ali");

        // A second start builds a fresh activity whose intent has no extra, so the plugin answers
        // with an error.
        start(new Intent(Intent.ACTION_MAIN));
        exec("UserExtra", "getUserExtra", "[]");
        assertResult(PluginResult.Status.ERROR, "No Extra");
    }
}

/*
 * Launches one of two other installed apps on request from the Cordova web layer and hands it a
 * user string as an intent extra. execute accepts only the "openMyHRMIS" action, stores the
 * activity as context, and passes the menu and user arguments to openMyApp. openMyApp maps the
 * menu name to a package; for "cuti" it first requires an installed versionCode of at least 5,
 * found through getHRMISAppVersion, getPackageVersion and getPackageInfo. openMyApp returns an
 * error text or an empty string, which execute turns into the callback's error or success.
 */
package my.gov.obnovik.eghrmis.openapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenApp extends CordovaPlugin
{
    public static final String ACTION_GET_METHOD = "openMyHRMIS";
    /**
     * Set in execute before openMyApp runs; openMyApp and getPackageInfo reach the package manager
     * through it.
     */
    Context context;
    public static final String EXTRA_NAME = "MyHRMIS_User";
    
    public OpenApp() {}

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        boolean result = false;
        // Any other action returns false without using the callback, which tells Cordova the
        // action is not handled here.
        if (action.equals(ACTION_GET_METHOD))
        {
            context = cordova.getActivity();
            // Arguments are positional: index 0 is the menu name, index 1 the user string.
            String menu = args.getString(0);
            String user = args.getString(1);
            if((menu != null) && (user != null))
            {
                String resultError = openMyApp(menu, user);
                if(resultError != "")
                {
                    callbackContext.error(resultError);
                }
                else
                {
                    callbackContext.success("Open package success");
                }
            }
            else
            {
                callbackContext.error("No parameters");
            }
            // True whenever the action matched, whether success or error was sent.
            result = true;
        } 
        return result;
    }

    // Returns an error message, or "" when the app was launched.
    private String openMyApp(String menuName, String user) {
        String packageName = "";
        String resultError = "";
        if(menuName.equals("cuti"))
        {
            int versionCode = getHRMISAppVersion("my.gov.obnovik.eghrmis.mobile");
            // Example: an installed versionCode of 4, or 0 when the package is absent, leaves
            // packageName empty, so the result is "Package not install".
            if(versionCode >= 5) {
                packageName = "my.gov.obnovik.eghrmis.mobile";
            }
        }
        else if(menuName.equals("profil")) {
            packageName = "my.gov.obnovik.eghrmis.profile";
        }
        
        // An unknown menu name also reaches the else branch and gets the same message as a missing
        // package.
        if(!packageName.equals(""))
        {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(launchIntent != null)
            {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The user string travels under EXTRA_NAME, the same key UserExtra reads on the
                // receiving side.
                launchIntent.putExtra(EXTRA_NAME, user);
                context.startActivity(launchIntent);
            }
            else
            {
                resultError = "Package not install";
            }
        }
        else
        {
            resultError = "Package not install";
        }
        return resultError;
    }
    
    private int getHRMISAppVersion(String myCustomPackage) {
        return getPackageVersion(myCustomPackage);
    }

    private Map<String,String> getPackageInfo(String packageName) {
        List<PackageInfo> packages;
        Map<String,String> myMap=new HashMap<String,String>();
        // Scans every installed package instead of querying one by name; only a matching entry
        // fills the map with four string values.
        packages =  context.getPackageManager().getInstalledPackages(0);
        for (int i=0; i<packages.size(); i++) {
            PackageInfo packageInfo=packages.get(i);
            if (packageInfo.packageName.equals(packageName)) {
                String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                String pkName = packageInfo.packageName;
                String pkVersionName = packageInfo.versionName;
                int pkVersionCode = packageInfo.versionCode;
                
                myMap.put("appName", appName);
                myMap.put("packageName", pkName);
                myMap.put("versionName", pkVersionName);
                myMap.put("versionCode", String.valueOf(pkVersionCode));

            }
        }
        return myMap;
    }

    private int getPackageVersion(String packageName) {
        Map<String,String> myPackageInfo;

        myPackageInfo = getPackageInfo(packageName);

        // An empty map means no match, so 0 is returned, which fails the version check in
        // openMyApp.
        if (myPackageInfo.size() == 0)
        {
            return 0;
        }
        else {
            return Integer.parseInt(myPackageInfo.get("versionCode"));
        }                
    }
}

/*
 * Returns to the web layer the user string that a launching app put in this activity's intent
 * under "MyHRMIS_User", the key OpenApp writes. Only the "getUserExtra" action is handled; any
 * other returns false.
 */
package my.gov.obnovik.eghrmis.userextra;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UserExtra extends CordovaPlugin
{
    public static final String ACTION_GET_EXTRA = "getUserExtra";
    public static final String EXTRA_NAME = "MyHRMIS_User";
    
    public UserExtra() {}

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        boolean result = false;
        if (action.equals(ACTION_GET_EXTRA))
        {
            Intent intent = cordova.getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            // Both a missing extras bundle and a bundle without the key report the same "No Extra"
            // error.
            if(bundle != null)
            {
                String user_value = bundle.getString(EXTRA_NAME);
                if(user_value != null)
                {
                    callbackContext.success(user_value);
                }
                else
                {
                    callbackContext.error("No Extra");
                }
            }
            else
            {
                callbackContext.error("No Extra");
            }
            // True once the action matched, regardless of which callback was sent.
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }
}

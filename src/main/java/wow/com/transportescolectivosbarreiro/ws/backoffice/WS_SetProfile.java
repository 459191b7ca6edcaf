/*
 * Updates the signed-in user's profile by reusing every signup field and parameter rule from
 * WS_Signup, then adding the current password, a photo-deletion flag and the session's credentials
 * to the request. The reply carries only a status: hasError 0 means the update was accepted, and 2
 * means field validation failed.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_SetProfile extends WS_Signup {
    private String currentPassword;
    private String deletePhoto;

    public WS_SetProfile(Context context, ListenerWebserviceResponse listenerWebserviceResponse, String appSecret, String loginEmail, String fbId) {
        super(context, listenerWebserviceResponse, appSecret, loginEmail, fbId);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_set_profile);
        // Sent as the string "false" unless setDeletePhoto changes it; setDeletePhoto(true) stores
        // "true".
        deletePhoto = "false";
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = String.valueOf(deletePhoto);
    }

    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("current_password", this.currentPassword);
        params.put("delete_photo", this.deletePhoto);
        // appSecret and loginEmail are the values passed to the constructor, so the request names
        // the account that is already signed in.
        params.put("app_secret", this.appSecret);
        params.put("login_email", this.loginEmail);
        return params;
    }

    protected void parseJson(JSONObject jObj) {
        if (jObj != null) {
            try {
                this.errorCode = jObj.getInt("hasError");
                if (this.errorCode != 0) {
                    // Validation errors use code 2 here, where signup uses 1; any other non-zero
                    // code leaves success untouched and is reported only through errorCode.
                    if (this.errorCode == 2) {
                        getValidationErrors(jObj, new String[]{"current_password", "password", "password_confirmation", "name", "email"});
                        return;
                    }
                    return;
                }
                return;
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
                return;
            }
        }
        this.success = false;
    }
}

/*
 * Sends an email address to the forgot-password endpoint and only inspects the reply for errors.
 * hasError goes to errorCode, and code 1 reports validation errors for the email field. No data is
 * read back on success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_ForgotPassword extends Webservice {

    // Data
    private String email;

    public WS_ForgotPassword(Context ct, ListenerWebserviceResponse lwr) {
        super(ct, lwr);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_forgot_password);
        // Starts empty so setParams never puts a null email when setEmail was not called.
        email = "";
    }

    /*
     * Setters
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /*
     * Override implementation
     */
    @Override
    protected Map<String, String> setParams() {
        // Starts from the base parameters and adds the email under the "email" key.
        Map<String, String> params = super.setParams();
        params.put("email", email);
        return params;
    }

    @Override
    protected void parseJson(JSONObject json) {
        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 1) { // validation error
                    getValidationErrors(json, new String [] { "email" });
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

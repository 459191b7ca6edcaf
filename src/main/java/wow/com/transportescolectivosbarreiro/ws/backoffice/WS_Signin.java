/*
 * Signs a user in with email and password and, on success, keeps the returned user id, card
 * number, app secret and email for the caller. hasError 0 means signed in, and 1 means validation
 * failed on the password or email field; any other non-zero code is left in errorCode with no
 * results read.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_Signin extends Webservice {
    private String card;
    private int id;
    private String email;
    private String password;

    public WS_Signin(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_signin);
        this.email = "";
        this.password = "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getId() {
        return this.id;
    }

    public String getCard() {
        return this.card;
    }

    protected Map<String, String> setParams() {
        // Starts from a fresh map instead of super.setParams, so only locale, email and password
        // are sent.
        Map<String, String> params = new HashMap<>();
        params.put("locale", this.context.getString(R.string.locale));
        params.put("email", this.email);
        params.put("password", this.password);
        return params;
    }

    protected void parseJson(JSONObject jObj) {
        if (jObj != null) {
            try {
                this.errorCode = jObj.getInt("hasError");
                if (this.errorCode != 0) {
                    if (this.errorCode == 1) {
                        getValidationErrors(jObj, new String[]{"password", "email"});
                        return;
                    }
                    return;
                }
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
                return;
            }
            try {
                // getJSONObject throws when results is missing or is not an object, which ends in
                // the catch below with success false.
                JSONObject results = jObj.getJSONObject("results");
                if (results != null) {
                    this.id = results.getInt("user_id");
                    // Written into the inherited appSecret and loginEmail fields, so the caller
                    // can read the session credentials from this object after a successful
                    // sign-in.
                    this.appSecret = results.getString("app_secret");
                    this.loginEmail = results.getString("email");
                    this.card = results.getString("card_nr");
                    return;
                }
                return;
            } catch (Exception e) {
                this.success = false;
                return;
            }
        }
        this.success = false;
    }
}

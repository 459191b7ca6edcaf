/*
 * Asks the check-session endpoint about the credentials passed to the base constructor and reads a
 * card number from the reply. parseJson stores hasError in errorCode. Code 0 takes
 * results.card_nr, code 1 hands the password and email fields to getValidationErrors, and other
 * codes get no further handling here. A null reply or a parse exception clears success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

/**
 * Checks the current session using the appSecret, loginEmail and fbId given to the base constructor.
 * On success it exposes the card number.
 */
public class WS_CheckSession extends Webservice {

    // Data
    private String card;

    public WS_CheckSession(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_check_session);
    }

    /*
     * Getters
     */
    public String getCard() {
        return card;
    }

    /*
     * Override implementation
     */

    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results;
        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    // The inner catch clears success without a trace when results or card_nr is
                    // missing. A reply without hasError reaches the outer catch instead, which
                    // also prints the stack trace.
                    try {
                        results = json.getJSONObject("results");
                        if (results != null) {
                            card = results.getString("card_nr");
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
                else if(errorCode == 1) { // validation error
                    getValidationErrors(json, new String [] { "password", "email" });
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

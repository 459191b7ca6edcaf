/*
 * Requests a push text without credentials and keeps results.push as a string, reset to empty at
 * the start of every parse. Unlike the other services here, it tests hasError through the base
 * getInt helper and does not store errorCode.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_Push extends Webservice {

    // Data
    private String push;

    public WS_Push(Context ct, ListenerWebserviceResponse lwr) {
        super(ct, lwr);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_push);
        push = "";
    }

    /*
     * Getters
     */
    public String getPush() {
        return push;
    }

    /*
     * Override implementation
     */

    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results;
        push = "";

        try {
            if (json != null) {
                if(getInt(json, "hasError") == 0) {
                    results = json.getJSONObject("results");
                    // org.json's getString throws when push is missing. That reply reaches the
                    // outer catch, which leaves push empty, clears success and prints the trace.
                    push = results.getString("push");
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

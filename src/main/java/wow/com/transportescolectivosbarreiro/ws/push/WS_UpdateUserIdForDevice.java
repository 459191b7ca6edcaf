/*
 * Sends a POST that ties a user id to a push registration id. The constructor stores both values
 * and sets the endpoint and method, setParams turns them into the form fields id_user and regId,
 * and parseJson reads nothing from the reply.
 */
package wow.com.transportescolectivosbarreiro.ws.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_UpdateUserIdForDevice extends Webservice {

    private int id_user;
    private String regId;

    public WS_UpdateUserIdForDevice(Context context, ListenerWebserviceResponse listener, int id_user, String regId) {
        super(context, listener);

        url = "https://webservice.transit.example/webservices/PUSH/update_register.php";
        method = POST;

        this.id_user = id_user;
        this.regId = regId;
    }

    @Override
    protected Map<String, String> setParams() {

        Map<String, String> params = new HashMap<String, String>();

        // The int is sent as decimal text, so user 42 goes out as "42".
        params.put("id_user", String.valueOf(id_user));
        params.put("regId", regId);

        return params;
    }

    @Override
    protected void parseJson(JSONObject result) {

    }
}

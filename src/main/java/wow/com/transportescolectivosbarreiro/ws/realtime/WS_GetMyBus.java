/*
 * Posts a user id and reads back that user's saved bus alerts as Scheduled objects. setParams adds
 * id_user to the base parameters, and parseJson reads the error code first: 0 fills the list, and
 * 1 passes the reply to the base validation-error reader. WS_RemoveMyBus and WS_SetMyBus extend
 * this class and reuse its parameters and parsing with their own endpoints.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Scheduled;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetMyBus extends Webservice {

    /**
     * Protected so subclasses can reach it; they add their own fields on top of the id_user
     * parameter built here.
     */
    protected int id_user;
    private ArrayList<Scheduled> schedules;

    public  WS_GetMyBus(Context context, ListenerWebserviceResponse listener, int id_user) {
        super(context, listener);

        method = POST;
        this.id_user = id_user;
        url = context.getString(R.string.ws_path_realtime) + context.getString(R.string.ws_get_mybus);

        schedules = new ArrayList<>();
    }

    public ArrayList<Scheduled> getScheduls() {
        return schedules;
    }

    @Override
    protected Map<String, String> setParams() {

        // Starting from the base map keeps any parameters the base supplies, and subclasses in
        // turn call this method and add theirs.
        Map<String, String> params = super.setParams();
        params.put("id_user", String.valueOf(id_user));

        return params;
    }

    @Override
    protected void parseJson(JSONObject result) {

        if (result != null) {

            try {

                // A reply with no integer error field throws here and ends in the outer catch with
                // success false.
                errorCode = result.getInt("error");

                // Only code 0 carries a list; any other code leaves the current list untouched.
                if (errorCode == 0) {
                    try {
                        JSONArray arr = result.getJSONArray("result");
                        // A repeated request replaces the list instead of appending to it.
                        schedules.clear();
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                Scheduled scheduled = new Scheduled();

                                scheduled.setId(getInt(arr.getJSONObject(i), "id"));
                                scheduled.setCarreira(getInt(arr.getJSONObject(i), "n_carreira"));
                                scheduled.setRoute(getString(arr.getJSONObject(i), "name_route"));
                                scheduled.setStop(getString(arr.getJSONObject(i), "name_stop"));
                                scheduled.setHour(getString(arr.getJSONObject(i), "hour"));
                                scheduled.setTime(getInt(arr.getJSONObject(i), "time_alert"));

                                schedules.add(scheduled);
                            }
                        }
                    } catch (Exception e) {
                        // A missing result array or a bad entry stops the loop, so entries added
                        // before it stay in the list while success becomes false.
                        success = false;
                    }
                } else if (errorCode == 1) {
                    // Code 1 is read as a validation failure on the password and email fields.
                    getValidationErrors(result, new String[] {"password", "email"} );
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }

        } else {
            success = false;
        }
    }
}

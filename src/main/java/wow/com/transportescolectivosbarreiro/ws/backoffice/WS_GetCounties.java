/*
 * Downloads the counties, each with its localities, and builds County objects from the results
 * array. parseJson first replaces the list. When hasError is 0 it reads id and description for
 * each county and for each entry of that county's locations array. A null reply or any exception
 * clears success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.County;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetCounties extends Webservice {

    //Data
    private ArrayList<County> counties;

    public WS_GetCounties(Context ct, ListenerWebserviceResponse lwr) {
        super(ct, lwr);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_get_counties);
        counties = new ArrayList<County>();
        // Among these services only this one assigns the base fileName field, here a fixed name.
        fileName = "ws_get_counties";
    }

    /*
     * Getters
     */
    public ArrayList<County> getCounties() {
        return counties;
    }

    /*
     * Override implementation
     */

    @Override
    protected void parseJson(JSONObject json) {
        JSONArray results, locations;
        County county;

        // Replacing the list on every parse keeps a re-run from appending to the previous result.
        counties = new ArrayList<County>();

        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        // Unlike the fare and profile replies, results here is itself an array,
                        // not an object.
                        results = json.getJSONArray("results");
                        if (results != null) {
                            for(int i=0; i<results.length(); i++) {
                                county = new County(getInt(results.getJSONObject(i), "id"), getString(results.getJSONObject(i), "description"));
                                // org.json throws if a county has no locations key. Earlier
                                // counties then stay in the list, this one is dropped, and success
                                // is cleared.
                                locations = results.getJSONObject(i).getJSONArray("locations");
                                if(locations != null) {
                                    for(int j=0; j<locations.length(); j++) {
                                        county.addLocality(new Item(getInt(locations.getJSONObject(j), "id"), getString(locations.getJSONObject(j), "description")));
                                    }
                                }
                                counties.add(county);
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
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

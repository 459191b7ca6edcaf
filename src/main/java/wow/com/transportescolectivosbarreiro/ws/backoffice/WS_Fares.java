/*
 * Fetches the fare list without credentials and turns each entry of results.fares_dropdown into a
 * Tarifario holding a label and a url. parseJson stores hasError in errorCode and fills the list
 * only when it is 0. It clears success when the reply is null or when any parse step throws.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Tarifario;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_Fares extends Webservice {

    /**
     * Created once in the constructor and never reset in parseJson, so parsing twice on the same
     * instance appends the second batch after the first.
     */
    private ArrayList<Tarifario> tarifarios;

    public WS_Fares(Context ct, ListenerWebserviceResponse lwr) {
        super(ct, lwr);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_fares);
        tarifarios = new ArrayList<Tarifario>();
    }

    /*
     * Getter
     */
    public ArrayList<Tarifario> getTarifarios() {
        return tarifarios;
    }

    /*
     * Override implementation
     */
    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results;
        JSONArray tarifariosJson;
        Tarifario tarifario;

        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        results = json.getJSONObject("results");
                        if (results != null) {
                            // org.json's getJSONArray throws when fares_dropdown is missing, so
                            // that case lands in the inner catch rather than failing the null
                            // check.
                            tarifariosJson = results.getJSONArray("fares_dropdown");
                            if (tarifariosJson != null) {
                                // Entries are added in array order. If entry i throws, entries 0
                                // to i-1 stay in the list and success is cleared.
                                for(int i=0; i<tarifariosJson.length(); i++) {
                                    tarifario = new Tarifario();
                                    tarifario.setLabel(getString(tarifariosJson.getJSONObject(i), "label"));
                                    tarifario.setUrl(getString(tarifariosJson.getJSONObject(i), "url"));
                                    tarifarios.add(tarifario);
                                }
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

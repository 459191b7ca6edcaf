/*
 * Fetches the carreiras list from the HelpOnBiz service, turns each collection entry into a Career
 * and sorts the list by numeric id. The request body and fileName are fixed in the constructor,
 * and parseJson rebuilds the list on every response, so getCarreiras returns null until a response
 * has been parsed.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetCarreiras extends WebserviceHelpOnBiz {
    private ArrayList<Career> carreiras;

    public WS_GetCarreiras(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);
        this.body = context.getString(R.string.ws_get_carreiras);
        this.fileName = "ws_get_carreiras_pg";
    }

    public ArrayList<Career> getCarreiras() {
        return this.carreiras;
    }

    protected void parseJson(JSONObject jObj) {
        // Replaced on each parse, so a response that cannot be read leaves an empty list rather
        // than the previous one.
        this.carreiras = new ArrayList<>();
        if (jObj != null) {
            try {
                this.errorCode = 0;
                this.success = true;
                // Reads results[0].collection; if any level is missing, it throws and success
                // becomes false.
                JSONArray jArray = jObj.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            // The same codigocarreiratcb field supplies both the numeric id and
                            // the display string; an entry that fails to parse is skipped and the
                            // rest are kept.
                            this.carreiras.add(new Career(getInt(jArray.getJSONObject(i), "codigocarreiratcb"), getString(jArray.getJSONObject(i), "codigocarreiratcb")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorts numerically by id, so 10 follows 9 instead of coming right after 1 as
                    // a string sort would place it.
                    Collections.sort(this.carreiras, new Comparator<Item>() {
                        public int compare(Item c1, Item c2) {
                            Integer i1 = c1.getId();
                            Integer i2 = c2.getId();
                            return i1.compareTo(i2);
                        }
                    });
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

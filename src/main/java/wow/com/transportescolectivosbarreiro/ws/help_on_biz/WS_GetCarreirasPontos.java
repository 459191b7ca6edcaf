/*
 * Looks up the routes that connect an origin place to a destination place. The two place ids are
 * fixed at construction and substituted into the request body and fileName when execute runs.
 * parseJson then keeps each accepted entry as a Route carrying its id, name and carreiranum.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetCarreirasPontos extends WebserviceHelpOnBiz {
    private int idPlaceDestino;
    private int idPlaceOrigem;
    private ArrayList<Route> routes;

    public WS_GetCarreirasPontos(Context context, ListenerWebserviceResponse listenerWebserviceResponse, int idPlaceOrigem, int idPlaceDestino) {
        super(context, listenerWebserviceResponse);
        this.routes = new ArrayList<>();
        this.idPlaceOrigem = idPlaceOrigem;
        this.idPlaceDestino = idPlaceDestino;
    }

    public ArrayList<Route> getRoutes() {
        return this.routes;
    }

    /**
     * Body and fileName must be set before super.execute sends the request; for origin 3 and
     * destination 7, fileName is ws_get_carreiras_pontos_3_7_pg.
     */
    public void execute() {
        this.body = String.format(this.context.getString(R.string.ws_get_carreiras_pontos), this.idPlaceOrigem, this.idPlaceDestino);
        this.fileName = "ws_get_carreiras_pontos_" + this.idPlaceOrigem + "_" + this.idPlaceDestino + "_pg";
        super.execute();
    }

    protected void parseJson(JSONObject jObj) {
        // Cleared on each parse, so a response that fails to parse leaves the list empty.
        this.routes = new ArrayList<>();
        if (jObj != null) {
            try {
                this.errorCode = 0;
                this.success = true;
                JSONArray jArray = jObj.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            // Entries whose tempoviagem contains a "-" are dropped, and any entry
                            // that throws is skipped without failing the rest.
                            if (!getString(jArray.getJSONObject(i), "tempoviagem").contains("-")) {
                                // The id is idroute, as in every other route list (rotaid is the timetable's)
                                Route route = new Route(getInt(jArray.getJSONObject(i), "idroute"), getString(jArray.getJSONObject(i), "nomerota"));
                                route.setNumber(getInt(jArray.getJSONObject(i), "carreiranum"));
                                this.routes.add(route);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

/*
 * Fetches the coordinate path of one route and turns it into a list of map points. The URL and
 * file name are built in execute from the current route id, so a setIdRoute call takes effect on
 * the next execute. parseJson then fills a fresh list, which getPolylines hands back.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetKml extends Webservice{

    private int idRoute;
    private ArrayList<LatLng> polylines;

    public WS_GetKml(Context context, ListenerWebserviceResponse listener, int idRoute) {
        super(context, listener);

        method = GETARRAY;

        this.idRoute = idRoute;

        polylines = new ArrayList<>();
    }

    public ArrayList<LatLng> getPolylines() {
        return polylines;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    @Override
    public void execute() {

        // String.format puts the route id into the resource pattern after the realtime base path,
        // and the file name carries the same id, so route 7 gives ws_get_kml_7_pg.
        url = context.getString(R.string.ws_path_realtime) + String.format(context.getString(R.string.ws_get_kml), idRoute);
        fileName = "ws_get_kml_" + idRoute + "_pg";

        super.execute();
    }

    @Override
    protected void parseJson(JSONObject result) {

        // A new list rather than a cleared one, so a list taken earlier from getPolylines keeps
        // its old points.
        polylines = new ArrayList<>();

        if (result != null) {
            try {
                errorCode = 0;
                success = true;

                // Only the first entry of results is read. A missing key or an empty array throws
                // here and reaches the outer catch, which leaves an empty list and success false.
                JSONArray arr = result.getJSONArray("results").getJSONObject(0).getJSONArray("coords");

                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // A point that fails to parse is skipped, so the path keeps the other
                        // points in their order.
                        try {
                            LatLng pos = new LatLng(getDouble(arr.getJSONObject(i), "latitude"), getDouble(arr.getJSONObject(i), "longitude"));
                            polylines.add(pos);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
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

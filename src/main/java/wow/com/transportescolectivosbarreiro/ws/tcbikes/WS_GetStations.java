/*
 * Loads the list of stations. Each JSON object the parent hands to fetchObject becomes a Station
 * appended to the stations list. Only the request body and fileName are set here.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Station;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetParagensAll;

public class WS_GetStations extends WS_GetParagensAll {

    private ArrayList<Station> stations;

    //Construtor da clase
    public WS_GetStations(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        // The body is fixed at construction from a string resource, so every instance sends the
        // same request.
        body = context.getString(R.string.ws_get_stations);

        stations = new ArrayList<>();
        fileName = "ws_get_stations_pg";
    }

    public ArrayList<Station> getStations(){
        return stations;
    }

    @Override
    protected void fetchObject(JSONObject object) {
        // Appends with no duplicate check, so the list keeps the order in which the parent
        // delivers objects.
        stations.add(getStation(object));
    }

    protected Station getStation(JSONObject object){
        Station station = new Station();
        // Each field is read through the inherited getInt, getString and getDouble helpers. The
        // keys paragemid, paragemnome, docanum, lat and long must match the response.
        station.setId(getInt(object, "paragemid"));
        station.setName(getString(object, "paragemnome"));
        station.setDocaNum(getString(object, "docanum"));
        station.setLatitude(getDouble(object, "lat"));
        station.setLongitude(getDouble(object, "long"));
        return station;
    }

}

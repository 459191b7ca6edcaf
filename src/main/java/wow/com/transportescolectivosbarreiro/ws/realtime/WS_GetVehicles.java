/*
 * Downloads the vehicles now being tracked, optionally for one route, and maps each entry to a
 * Vehicle. The URL is put together in executeMethod from a base path fixed in the constructor plus
 * the route filter, so setIdRoute can change between runs. parseJson replaces the list on every
 * reply and skips entries that fail. It uses its own getCalendar to turn date strings into
 * calendars.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Vehicle;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetVehicles extends Webservice {

    private int idRoute;
    private ArrayList<Vehicle> vehicles;
    /**
     * The base path is kept apart from url so the query string is rebuilt on every run instead of
     * being appended again.
     */
    private String partialUrl;

    public WS_GetVehicles(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);

        partialUrl = context.getString(R.string.ws_path_realtime) + context.getString(R.string.ws_get_vehicles);
        method = GETARRAY;

        vehicles = new ArrayList<>();
        // Zero means no route filter.
        idRoute = 0;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    public ArrayList<Vehicle> getVehicles () {
        return vehicles;
    }

    @Override
    protected void executeMethod() {
        // An id above 0 adds a query, so route 12 gives the base path followed by ?id_route=12; 0
        // or a negative id asks for all vehicles.
        url = partialUrl + (idRoute > 0 ? ("?id_route=" + idRoute) : ("") );

        super.executeMethod();
    }

    @Override
    protected void parseJson(JSONObject result) {

        // A new list each time, so a list taken earlier from getVehicles is not changed.
        vehicles = new ArrayList<>();

        if (result != null) {
            try {
                errorCode = 0;
                success = true;

                JSONArray arr = result.getJSONArray("results");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // A failure on one entry drops only that vehicle, and the rest are still
                        // added.
                        try {
                            Vehicle vehicle = new Vehicle();

                            vehicle.setId(getInt(arr.getJSONObject(i), "ID"));
                            vehicle.setRouteName(getString(arr.getJSONObject(i), "Route_Name"));
                            vehicle.setLatitude(getDouble(arr.getJSONObject(i), "Latitude"));
                            vehicle.setLongitude(getDouble(arr.getJSONObject(i), "Longitude"));
                            vehicle.setDirection(getDouble(arr.getJSONObject(i), "Direction"));
                            vehicle.setNumCarreira(getInt(arr.getJSONObject(i), "N_Carreira"));
                            vehicle.setIdRoute(getInt(arr.getJSONObject(i), "ID_Route"));
                            // This goes through the override below, so a missing date field
                            // becomes a calendar at -1 ms instead of an error.
                            vehicle.setDepartureDate(getCalendar(arr.getJSONObject(i), "Departure_Date"));
                            vehicle.setTotalDuration(getInt(arr.getJSONObject(i), "Total_Duration"));
                            vehicle.setArrivalDate(getCalendar(arr.getJSONObject(i), "Arrival_Date"));

                            vehicles.add(vehicle);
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

    @Override
    protected Calendar getCalendar(JSONObject jsonObject, String name) {

        // A GregorianCalendar in the default time zone and locale; only its instant is set below.
        Calendar calendar = new GregorianCalendar();

        try {
            // Only JSONException is caught here, so an exception from Utils.getTimeInMillis goes
            // up to the caller. In parseJson, that drops the vehicle.
            calendar.setTimeInMillis(Utils.getTimeInMillis(jsonObject.getString(name)));
        } catch (JSONException e) {
            // missing field: mark the date as invalid
            calendar.setTimeInMillis(-1);
        }

        return calendar;
    }
}

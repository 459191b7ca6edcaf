/*
 * Fetches the card holder's recent bike trips and usage statistics with an authenticated POST and
 * stores them in the shared Estatisticas singleton. The constructor reads the endpoint, the stored
 * card number and the singleton. executePost sends a fixed body asking for the newest three trips,
 * with the token and card-derived user in the headers. parseJson clears and refills the trip list,
 * the totals and the top start and end station lists. retry resends the request once
 * WebserviceBewegen has stored a fresh token.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.BikeTopStation;
import wow.com.transportescolectivosbarreiro.app.data.BikeTrip;
import wow.com.transportescolectivosbarreiro.app.data.Estatisticas;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_RoutesMy extends WebserviceBewegen {

    private String cardNumber;
    /**
     * Shared singleton, so every reader of it sees what the latest parseJson wrote.
     */
    private Estatisticas estatisticas;

    public WS_RoutesMy(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);

        url = context.getString(R.string.ws_routes_my);

        cardNumber = sharedPreferences.getString("tcbikesCardNumber", "");

        estatisticas = Estatisticas.getInstance();
    }

    @Override
    public void executePost() {

		// The empty body given here is not what is sent, because getBody below is overridden and
		// supplies the payload.
		jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // Set by the parent from preferences and empty before the first authentication;
                // the resulting server error is what triggers authentication in WebserviceBewegen.
                params.put("Be-Token", token);
                params.put("be-user", cardNumber + "@bikes.example");

                return params;
            }

            @Override
            public byte[] getBody() {
                // Requests the first page (from 0) of three trips, newest unlock first, which
                // matches the three-item cap in parseJson.
                String s =
                        "{\"orderBy\":\"BY_UNLOCKED_AT\",\"orderType\":\"DESC\",\"from\":0," +
                        "\t\"size\":3}";

                return s.getBytes(StandardCharsets.UTF_8);
            }
        };

        jsObjRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsObjRequest);
        jsObjRequest.setTag(context);
    }

    @Override
    protected void retry() {
        // Called after WebserviceBewegen stores a new token; rebuilding the request makes
        // getHeaders read the updated token field.
        executePost();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                errorCode = 0;
                success = true;

                // Clearing happens before parsing, so an exception partway through leaves the list
                // only partly filled while success ends up false.
                estatisticas.getBikeTrips().clear();
                BikeTrip bikeTrip;
                JSONArray jsonArrayItems = jsonObject.getJSONArray("items");
                if (jsonArrayItems != null) {
                    // At most three trips are kept, even if the response holds more. totalCount
                    // can therefore be larger than the list.
                    for (int i = 0; i < jsonArrayItems.length() && i < 3; i++) {
                        bikeTrip = new BikeTrip();
                        bikeTrip.setId(getString(jsonArrayItems.getJSONObject(i), "id"));
                        bikeTrip.setStartStationName(getString(jsonArrayItems.getJSONObject(i), "startStationName"));
                        bikeTrip.setEndStationName(getString(jsonArrayItems.getJSONObject(i), "endStationName"));
                        bikeTrip.setDuration(getLong(jsonArrayItems.getJSONObject(i), "duration"));
                        bikeTrip.setLength(getDouble(jsonArrayItems.getJSONObject(i), "length"));
                        bikeTrip.setUnlockedAt(getLong(jsonArrayItems.getJSONObject(i), "unlockedAt"));

                        estatisticas.addBikeTrip(bikeTrip);
                    }
                }
                // Totals are read from the top-level object, independent of how many trips were
                // kept.
                estatisticas.setTotalCount(getInt(jsonObject, "totalCount"));
                estatisticas.setTotalDuration(getLong(jsonObject, "totalDuration"));
                estatisticas.setTotalLength(getDouble(jsonObject, "totalLength"));

                // Both station lists are emptied first; with org.json a missing "stationsVisits"
                // or station array throws, so they stay empty or partial and control goes to the
                // catch.
                estatisticas.getTopStartStations().clear();
                estatisticas.getTopEndStations().clear();
                JSONObject jsonObjectStations;
                jsonObjectStations = jsonObject.getJSONObject("stationsVisits");
                if (jsonObjectStations != null) {
                    JSONArray jsonArrayTopStartStations = jsonObjectStations.getJSONArray("topStartStations");
                    if (jsonArrayTopStartStations != null) {
                        for (int i = 0; i < jsonArrayTopStartStations.length(); i++) {
                            // Entries are added in response order with no de-duplication.
                            estatisticas.addTopStartStation(
                                new BikeTopStation(
                                    getString(jsonArrayTopStartStations.getJSONObject(i), "stationId"),
                                    getString(jsonArrayTopStartStations.getJSONObject(i), "name"),
                                    getInt(jsonArrayTopStartStations.getJSONObject(i), "count")
                                )
                            );
                        }
                    }
                    // End stations are parsed exactly like start stations, also in response order
                    // without de-duplication.
                    JSONArray jsonArrayTopStopStations = jsonObjectStations.getJSONArray("topEndStations");
                    if (jsonArrayTopStopStations != null) {
                        for (int i = 0; i < jsonArrayTopStopStations.length(); i++) {
                            estatisticas.addTopEndStation(
                                new BikeTopStation(
                                    getString(jsonArrayTopStopStations.getJSONObject(i), "stationId"),
                                    getString(jsonArrayTopStopStations.getJSONObject(i), "name"),
                                    getInt(jsonArrayTopStopStations.getJSONObject(i), "count")
                                )
                            );
                        }
                    }
                }

            } catch (Exception e) {
                // Any missing key or wrong type in the response marks the call as failed.
                success = false;
                e.printStackTrace();
            }
        } else {
            // A null response is a failure without touching the stored statistics.
            success = false;
        }
    }
}

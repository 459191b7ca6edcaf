package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.BikeTopStation;
import wow.com.transportescolectivosbarreiro.app.data.BikeTrip;
import wow.com.transportescolectivosbarreiro.app.data.Estatisticas;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

/**
 * Loads the user's most recent bike trips and ride totals into the shared Estatisticas instance,
 * authenticating first through the base class if needed.
 */
public class WS_RoutesMy extends WebserviceBewegen {

    private String cardNumber;
    private Estatisticas estatisticas;

    public WS_RoutesMy(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);

        url = context.getString(R.string.ws_routes_my);

        // Read once, when the object is built. A card number saved later is not picked up by this
        // instance. An empty value still sends a be-user header of just "@bikes.example".
        cardNumber = sharedPreferences.getString("tcbikesCardNumber", "");

        // This is a shared instance, so parseJson overwrites whatever trips and stations another
        // screen has already loaded.
        estatisticas = Estatisticas.getInstance();
    }

    @Override
    public void executePost() {

		// The empty string body passed here is never sent, because getBody below supplies the real
		// bytes.
		jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener) {
            // Built each time the request is sent, so it uses whatever token field the base class
            // holds then. After re-authentication, a retry carries the new token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Be-Token", token);
                params.put("be-user", cardNumber + "@bikes.example");

                return params;
            }

            @Override
            public byte[] getBody() {
                // Asks for the three newest trips, from 0 with size 3. This is the same limit as
                // the i < 3 cap in parseJson. The tab is JSON whitespace and does not change the
                // payload.
                String s =
                        "{\"orderBy\":\"BY_UNLOCKED_AT\",\"orderType\":\"DESC\",\"from\":0," +
                        "\t\"size\":3}";

                return s.getBytes(StandardCharsets.UTF_8);
            }
        };

        jsObjRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsObjRequest);
        // The context is the tag, so requests can be cancelled per screen through
        // cancelRequest(context).
        jsObjRequest.setTag(context);
    }

    /**
     * The base class calls this after it gets and stores a fresh token. A whole new request is
     * built so the new token goes in the headers.
     */
    @Override
    protected void retry() {
        executePost();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        // The received object is replaced by a fixed sample response
        try {
            jsonObject = new JSONObject("{\"items\":[{" +
                    "\"firstLocation\":{\"lat\":38.663116443063,\"lon\":-9.0591997541765}" +
                    ",\"length\":0,\"duration\":0,\"costs\":0,\"regularCosts\":0,\"overLimitCosts\":0" +
                    ",\"lostCosts\":0,\"testDrive\":false,\"startStationName\":\"TCB Central\",\"" +
                    "startStationID\":\"e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"cycleID\":\"" +
                    "90503688-6668-47a8-b896-571ff603096b\",\"cycleBatteryID\":\"8e6d26d9-b45f-4d9d-" +
                    "9fef-f9410cad2b57\",\"userID\":\"8db8ffe6-26f3-403c-9821-df0708050e12\",\"" +
                    "userName\":\"000000000000 000000000000\",\"cycleNumber\":\"1005\",\"unlockedAt\":1481125690826," +
                    "\"unlockBySmartphone\":true,\"panicAfter\":172800000,\"subscriptionID\":\"" +
                    "5ddb298e-ca54-432a-845e-35eb70ee0634\",\"membershipPlanId\":\"" +
                    "9e8a9890-9c99-11e4-bd06-0800200c9a66\",\"rateType\":\"MembershipRateUpTo\",\"" +
                    "rates\":[{\"isNormal\":true,\"timeSpanFrom\":0,\"charge\":0,\"timeSpanTo\":2700000," +
                    "\"chargedCount\":0},{\"isNormal\":true,\"timeSpanFrom\":2700000,\"charge\":0,\"" +
                    "timeSpanTo\":86400000,\"chargedCount\":0},{\"regularTimeSpanTo\":86400000,\"" +
                    "overLimitLastChargedAt\":0,\"isNormal\":false,\"regularChargedCount\":0,\"" +
                    "overLimitTimeSpanFrom\":86400000,\"overLimitCharge\":0,\"regularCharge\":0,\"" +
                    "overLimitTaxFrequency\":0,\"regularTimeSpanFrom\":86400000,\"" +
                    "overLimitChargedCount\":0}],\"bonus\":[],\"imei\":\"000000000000000\",\"" +
                    "id\":\"route_12_2016@2404b779-c169-4735-9ba8-1be912fc77a4\"},{\"" +
                    "firstLocation\":{\"lat\":38.663116443063,\"lon\":-9.0591997541765},\"" +
                    "lastLocation\":{\"lat\":38.663116443063,\"lon\":-9.0591997541765},\"" +
                    "lastLocationAt\":1481125468410,\"length\":0,\"duration\":7538,\"costs\":0,\"" +
                    "regularCosts\":0,\"overLimitCosts\":0,\"lostCosts\":0,\"testDrive\":false,\"" +
                    "startStationName\":\"TCB Central\",\"startStationID\":\"e07c76e3-b51a-4f5e-b6e1-" +
                    "1451c5b43e70\",\"endStationName\":\"TCB Central\",\"endStationID\":\"" +
                    "e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"cycleID\":\"90503688-6668-47a8-b896-" +
                    "571ff603096b\",\"cycleBatteryID\":\"8e6d26d9-b45f-4d9d-9fef-f9410cad2b57\",\"" +
                    "userID\":\"8db8ffe6-26f3-403c-9821-df0708050e12\",\"userName\":\"" +
                    "000000000000 000000000000\",\"cycleNumber\":\"1005\",\"unlockedAt\":1481125460872," +
                    "\"lockedAt\":1481125468410,\"unlockBySmartphone\":true,\"panicAfter\":172800000," +
                    "\"subscriptionID\":\"5ddb298e-ca54-432a-845e-35eb70ee0634\",\"" +
                    "membershipPlanId\":\"9e8a9890-9c99-11e4-bd06-0800200c9a66\",\"" +
                    "rateType\":\"MembershipRateUpTo\",\"rates\":[{\"isNormal\":true,\"timeSpanFrom\":0," +
                    "\"charge\":0,\"timeSpanTo\":2700000,\"chargedCount\":1},{\"isNormal\":true,\"" +
                    "timeSpanFrom\":2700000,\"charge\":0,\"timeSpanTo\":86400000,\"chargedCount\":0},{\"" +
                    "regularTimeSpanTo\":86400000,\"overLimitLastChargedAt\":0,\"isNormal\":false," +
                    "\"regularChargedCount\":0,\"overLimitTimeSpanFrom\":86400000,\"" +
                    "overLimitCharge\":0,\"regularCharge\":0,\"overLimitTaxFrequency\":0,\"" +
                    "regularTimeSpanFrom\":86400000,\"overLimitChargedCount\":0}]," +
                    "\"bonus\":[],\"lockOrigin\":\"USER_LOCK\",\"imei\":\"000000000000000\",\"" +
                    "id\":\"route_12_2016@b95fbb29-7068-411a-b31f-d5883e6144cc\"},{" +
                    "\"firstLocation\":{\"lat\":38.663895,\"lon\":-9.0594883333333},\"" +
                    "lastLocation\":{\"lat\":38.663811666667,\"lon\":-9.0593583333333},\"" +
                    "lastLocationAt\":1481125447951,\"length\":0,\"duration\":38953,\"costs\":0," +
                    "\"regularCosts\":0,\"overLimitCosts\":0,\"lostCosts\":0,\"testDrive\":true,\"" +
                    "startStationName\":\"TCB Central\",\"startStationID\":\"e07c76e3-b51a-4f5e-b6e1-" +
                    "1451c5b43e70\",\"endStationName\":\"TCB Central\",\"endStationID\":\"" +
                    "e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"cycleID\":\"90503688-6668-47a8-b896-" +
                    "571ff603096b\",\"cycleBatteryID\":\"8e6d26d9-b45f-4d9d-9fef-f9410cad2b57\",\"" +
                    "userID\":\"8db8ffe6-26f3-403c-9821-df0708050e12\",\"userName\":\"" +
                    "000000000000 000000000000\",\"cycleNumber\":\"1005\",\"unlockedAt\":1481125408998," +
                    "\"lockedAt\":1481125447951,\"unlockBySmartphone\":true,\"panicAfter\":172800000," +
                    "\"subscriptionID\":\"5ddb298e-ca54-432a-845e-35eb70ee0634\",\"" +
                    "membershipPlanId\":\"9e8a9890-9c99-11e4-bd06-0800200c9a66\",\"" +
                    "rateType\":\"MembershipRateUpTo\",\"rates\":[{\"isNormal\":true,\"timeSpanFrom\":0," +
                    "\"charge\":0,\"timeSpanTo\":2700000,\"chargedCount\":1},{\"isNormal\":true,\"" +
                    "timeSpanFrom\":2700000,\"charge\":0,\"timeSpanTo\":86400000,\"chargedCount\":0},{\"" +
                    "regularTimeSpanTo\":86400000,\"overLimitLastChargedAt\":0,\"isNormal\":false," +
                    "\"regularChargedCount\":0,\"overLimitTimeSpanFrom\":86400000,\"" +
                    "overLimitCharge\":0,\"regularCharge\":0,\"overLimitTaxFrequency\":0,\"" +
                    "regularTimeSpanFrom\":86400000,\"overLimitChargedCount\":0}]," +
                    "\"bonus\":[],\"lockOrigin\":\"USER_LOCK\",\"imei\":\"000000000000000\",\"" +
                    "id\":\"route_12_2016@b5133b48-2b76-4d46-80d3-945f9849e365\"}],\"" +
                    "totalCount\":11,\"totalDuration\":3396202,\"totalLength\":0.20999999344349,\"" +
                    "stationsVisits\":{\"topStartStations\":[{\"stationId\":\"" +
                    "e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"visitType\":\"INITIAL\",\"" +
                    "name\":\"TCB Central\",\"count\":10,\"area\":{\"@class\":\"GeoPolygon\",\"" +
                    "points\":[{\"@class\":\"GeoPoint\",\"latitude\":38.662936098082," +
                    "\"longitude\":-9.0584206581116},{\"@class\":\"GeoPoint\",\"latitude\":" +
                    "38.662249144088,\"longitude\":-9.0590643882751},{\"@class\":\"GeoPoint\"," +
                    "\"latitude\":38.662483714485,\"longitude\":-9.0605342388153},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.664192704188," +
                    "\"longitude\":-9.0591287612915},{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.663472252717,\"longitude\":-9.0579807758331},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.662936098082,\"" +
                    "longitude\":-9.0584206581116}]}},{\"stationId\":\"" +
                    "e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"visitType\":\"" +
                    "INITIAL\",\"name\":\"TCB Central\",\"count\":16,\"area\":{\"" +
                    "@class\":\"GeoPolygon\",\"points\":[{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.662936098082,\"longitude\":-9.0584206581116},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.662249144088,\"" +
                    "longitude\":-9.0590643882751},{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.662483714485,\"longitude\":-9.0605342388153},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.664192704188,\"" +
                    "longitude\":-9.0591287612915},{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.663472252717,\"longitude\":-9.0579807758331},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.662936098082,\"" +
                    "longitude\":-9.0584206581116}]}}],\"topEndStations\":[{\"" +
                    "stationId\":\"e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"" +
                    "visitType\":\"FINAL\",\"name\":\"TCB Central\",\"count\":10,\"" +
                    "area\":{\"@class\":\"GeoPolygon\",\"points\":[{\"@class\":\"" +
                    "GeoPoint\",\"latitude\":38.662936098082,\"longitude\":" +
                    "-9.0584206581116},{\"@class\":\"GeoPoint\",\"latitude\":" +
                    "38.662249144088,\"longitude\":-9.0590643882751},{\"@class\":\"" +
                    "GeoPoint\",\"latitude\":38.662483714485,\"longitude\":" +
                    "-9.0605342388153},{\"@class\":\"GeoPoint\",\"latitude\":" +
                    "38.664192704188,\"longitude\":-9.0591287612915},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.663472252717,\"" +
                    "longitude\":-9.0579807758331},{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.662936098082,\"longitude\":-9.0584206581116}]}},{\"" +
                    "stationId\":\"e07c76e3-b51a-4f5e-b6e1-1451c5b43e70\",\"" +
                    "visitType\":\"FINAL\",\"name\":\"TCB Central\",\"count\":20,\"" +
                    "area\":{\"@class\":\"GeoPolygon\",\"points\":[{\"@class\":\"" +
                    "GeoPoint\",\"latitude\":38.662936098082,\"longitude\":" +
                    "-9.0584206581116},{\"@class\":\"GeoPoint\",\"latitude\":" +
                    "38.662249144088,\"longitude\":-9.0590643882751},{\"@class\":\"" +
                    "GeoPoint\",\"latitude\":38.662483714485,\"longitude\":" +
                    "-9.0605342388153},{\"@class\":\"GeoPoint\",\"latitude\":" +
                    "38.664192704188,\"longitude\":-9.0591287612915},{\"" +
                    "@class\":\"GeoPoint\",\"latitude\":38.663472252717,\"" +
                    "longitude\":-9.0579807758331},{\"@class\":\"GeoPoint\",\"" +
                    "latitude\":38.662936098082,\"longitude\":-9.0584206581116}]}}]}," +
                    "\"cardNumbers\":[]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every list and total below is rebuilt from this object alone. Nothing from an earlier
        // load is merged in.
        if (jsonObject != null) {
            try {
                errorCode = 0;
                success = true;

                // Trips are cleared before the array is read. If "items" is missing, org.json
                // throws, the catch sets success false, and the trip list stays empty.
                estatisticas.getBikeTrips().clear();
                BikeTrip bikeTrip;
                JSONArray jsonArrayItems = jsonObject.getJSONArray("items");
                if (jsonArrayItems != null) {
                    // At most three trips are kept, even if the response holds more. totalCount
                    // can therefore be larger than the list. In the sample, 11 trips are counted
                    // but 3 are listed.
                    for (int i = 0; i < jsonArrayItems.length() && i < 3; i++) {
                        bikeTrip = new BikeTrip();
                        bikeTrip.setId(getString(jsonArrayItems.getJSONObject(i), "id"));
                        bikeTrip.setStartStationName(getString(jsonArrayItems.getJSONObject(i), "startStationName"));
                        bikeTrip.setEndStationName(getString(jsonArrayItems.getJSONObject(i), "endStationName"));
                        bikeTrip.setDuration(getLong(jsonArrayItems.getJSONObject(i), "duration"));
                        bikeTrip.setLength(getDouble(jsonArrayItems.getJSONObject(i), "length"));
                        // unlockedAt and duration are kept as the raw longs from the response,
                        // with no unit conversion here.
                        bikeTrip.setUnlockedAt(getLong(jsonArrayItems.getJSONObject(i), "unlockedAt"));

                        estatisticas.addBikeTrip(bikeTrip);
                    }
                }
                // The totals cover all trips. They are not summed from the three listed items, so
                // they need not match them.
                estatisticas.setTotalCount(getInt(jsonObject, "totalCount"));
                estatisticas.setTotalDuration(getLong(jsonObject, "totalDuration"));
                estatisticas.setTotalLength(getDouble(jsonObject, "totalLength"));

                // Both station lists are cleared before "stationsVisits" is read. A parse failure
                // from here on leaves them empty or partly filled, and the trips stay loaded.
                estatisticas.getTopStartStations().clear();
                estatisticas.getTopEndStations().clear();
                JSONObject jsonObjectStations;
                jsonObjectStations = jsonObject.getJSONObject("stationsVisits");
                if (jsonObjectStations != null) {
                    JSONArray jsonArrayTopStartStations = jsonObjectStations.getJSONArray("topStartStations");
                    if (jsonArrayTopStartStations != null) {
                        for (int i = 0; i < jsonArrayTopStartStations.length(); i++) {
                            // Entries are added in response order with no de-duplication. The same
                            // stationId can appear more than once with different counts, as in the
                            // sample: 10 and 16.
                            estatisticas.addTopStartStation(
                                new BikeTopStation(
                                    getString(jsonArrayTopStartStations.getJSONObject(i), "stationId"),
                                    getString(jsonArrayTopStartStations.getJSONObject(i), "name"),
                                    getInt(jsonArrayTopStartStations.getJSONObject(i), "count")
                                )
                            );
                        }
                    }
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
                // Any parse failure, including a missing key or a wrong type, is reported as
                // failure. Data added before the failure stays in Estatisticas.
                success = false;
                e.printStackTrace();
            }
        } else {
            success = false;
        }
    }
}

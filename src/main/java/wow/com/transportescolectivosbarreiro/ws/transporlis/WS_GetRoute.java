/*
 * Requests a journey plan through the "GetRoute" action and turns the reply into a RouteResult.
 * parseJResults reads the totals (times, distance, price, CO2, stop-overs), then builds one
 * RouteSection per section through getSection. getSection adds the section's formatted times, its
 * map points and its operator. Several fields can arrive either as an array or as a single object,
 * so each is normalised into a JSONArray before the loop.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.RouteResult;
import wow.com.transportescolectivosbarreiro.app.data.RouteSection;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

import static wow.com.transportescolectivosbarreiro.ws.transporlis.MyConstantsTranspolis.*;

public class WS_GetRoute extends WS_Transporlis {

    private RouteResult routeResult;

    public WS_GetRoute(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        // No params are set here; the caller supplies them through setParams(JSONObject), or the
        // base's empty object is sent.
        action = "GetRoute";
        routeResult = new RouteResult();
    }

    public RouteResult getRouteResult() {
        return routeResult;
    }

    @Override
    protected void parseJResults(JSONObject jResults) throws JSONException {
        // A fresh result is created before any read. If a later getJSONObject throws, the base
        // sets success to false, but the header fields already copied stay in routeResult.
        routeResult = new RouteResult();
        JSONObject jRouteResult = jResults.getJSONObject(GET_ROUTE_RESULT);
        if (jRouteResult == null)
            return;

        routeResult.setBeginDateTime(getCalendar(jRouteResult, BEGIN_DATE_TIME));
        routeResult.setEndDateTime(getCalendar(jRouteResult, END_DATE_TIME));
        routeResult.setDistance(getInt(jRouteResult, DISTANCE));
        routeResult.setPrice(getDouble(jRouteResult, PRICE));
        routeResult.setcO2(getDouble(jRouteResult, CO2));
        routeResult.setStopOvers(getInt(jRouteResult, STOP_OVERS));

        JSONArray jRouteSections;
        // RouteSection may hold an array or a single object; a single object is wrapped in a
        // one-element array so that one loop handles both shapes.
        if (jRouteResult.getJSONObject(ROUTE_SECTIONS).get(ROUTE_SECTION) instanceof JSONArray)
            jRouteSections = jRouteResult.getJSONObject(ROUTE_SECTIONS).getJSONArray(ROUTE_SECTION);
        else {
            jRouteSections = new JSONArray();
            jRouteSections.put(jRouteResult.getJSONObject(ROUTE_SECTIONS).getJSONObject(ROUTE_SECTION));
        }

        if (jRouteSections == null)
            return;

        for (int i = 0; i < jRouteSections.length(); i++) {
            try {
                // A section that throws, for example one without an Operator, is dropped alone,
                // and the remaining sections are still added.
                routeResult.addRouteSection(getSection(jRouteSections.getJSONObject(i)));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds one section. Any JSONException thrown here reaches the catch in parseJResults, so a
     * failure anywhere in this method discards the whole section.
     */
    private RouteSection getSection(JSONObject jSection) throws JSONException {
        RouteSection routeSection = new RouteSection();
        routeSection.setBeginDateTime(getCalendar(jSection, BEGIN_DATE_TIME));
        routeSection.setEndDateTime(getCalendar(jSection, END_DATE_TIME));
        routeSection.setTravelMode(getString(jSection, TRAVEL_MODE));
        routeSection.setDistance(getInt(jSection, DISTANCE));
        routeSection.setPrice(getDouble(jSection, PRICE));
        routeSection.setcO2(getDouble(jSection, CO2));
        // Waiting and travel times come back already formatted for display by getTime, for example
        // "1 h 5 min".
        routeSection.setWaitingTime(getTime(jSection, WAITING_TIME));
        routeSection.setTravelTime(getTime(jSection, TRAVEL_TIME));
        routeSection.setDescription(getString(jSection, DESCRIPTION));

        JSONObject jCoordinatesList = jSection.getJSONObject(COORDINATES_LIST);
        JSONArray jCoordinates;

        // The same single-or-array wrapping as for sections, applied to the Coordinates level.
        if (jCoordinatesList.get(COORDINATES) instanceof JSONArray)
            jCoordinates = jCoordinatesList.getJSONArray(COORDINATES);
        else {
            jCoordinates = new JSONArray();
            jCoordinates.put(jCoordinatesList.getJSONObject(COORDINATES));
        }
        if (jCoordinates == null)
            return routeSection;

        for (int i = 0; i < jCoordinates.length(); i++) {
            JSONArray jCoordinate;
            // Each Coordinates entry repeats the pattern for its Coordinate field, so points are
            // flattened from two levels of lists in response order.
            if (jCoordinates.getJSONObject(i).get(COORDINATE) instanceof JSONArray)
                jCoordinate = jCoordinates.getJSONObject(i).getJSONArray(COORDINATE);
            else {
                jCoordinate = new JSONArray();
                jCoordinate.put(jCoordinates.getJSONObject(i).getJSONObject(COORDINATE));
            }
            if (jCoordinate == null)
                continue;
            for (int j = 0; j < jCoordinate.length(); j++) {
                try {
                    // A malformed point is skipped on its own, so the polyline keeps every other
                    // point of the section.
                    routeSection.addCoordinate(new LatLng(getDouble(jCoordinate.getJSONObject(j), LATITUDE), getDouble(jCoordinate.getJSONObject(j), LONGITUDE)));
                } catch (Exception e) {

                }
            }
        }

        // The operator is read last. A missing Operator throws after the coordinates were
        // gathered, and the whole section is still lost.
        JSONObject jOperator = jSection.getJSONObject(OPERATOR);
        routeSection.setOperator(new Operator(getInt(jOperator, ID), getString(jOperator, NAME)));

        return routeSection;
    }
}

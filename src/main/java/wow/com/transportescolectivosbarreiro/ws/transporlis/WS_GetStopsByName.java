/*
 * Searches stops by name through the "GetStopsByName" action and groups the matches under the
 * operators passed in. The constructor copies those operators and puts the search text into
 * params. parseJResults builds a Stop from each result and attaches it to the copied operator
 * whose id matches each operator id listed on the stop. Finally each operator's stops are sorted
 * by name.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.Stop;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

import static wow.com.transportescolectivosbarreiro.ws.transporlis.MyConstantsTranspolis.*;

public class WS_GetStopsByName extends WS_Transporlis {

    private ArrayList<Operator> operators;

    public WS_GetStopsByName(Context context, ListenerWebserviceResponse listener, ArrayList<Operator> operatorsInput, String searchInput) {
        super(context, listener);
        action = "GetStopsByName";
        operators = new ArrayList<Operator>();
        // Each operator is rebuilt from its id and name, so stops are attached to these new
        // objects and not to the objects the caller passed.
        for (Operator o : operatorsInput) {
            operators.add(new Operator(o.getId(), o.getName()));
        }
        params = new JSONObject();
        try {
            // Only stopName is sent in params.
            params.put(STOP_NAME, searchInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Operator> getOperators() {
        return operators;
    }

    @Override
    protected void parseJResults(JSONObject jResults) throws JSONException {

        JSONArray jStops = jResults.getJSONObject(GET_STOPS_BY_NAME_RESULT).getJSONArray(STOP);
        if (jStops == null)
            return;

        for (int i = 0; i < jStops.length(); i++) {
            try {
                Stop stop = new Stop();
                stop.setId(getInt(jStops.getJSONObject(i), ID));
                stop.setName(getString(jStops.getJSONObject(i), NAME));
                // getJSONObject throws when Coordinate is absent, so a stop without coordinates is
                // dropped entirely by the outer catch.
                JSONObject coordinate = jStops.getJSONObject(i).getJSONObject(COORDINATE);
                if (coordinate != null)
                    stop.setCoordinate(new LatLng(getDouble(coordinate, LATITUDE), getDouble(coordinate, LONGITUDE)));

                JSONArray jStopOperators;
                // Operators may be an array or a single object; a single object is wrapped so one
                // loop covers both.
                if (jStops.getJSONObject(i).get(OPERATORS) instanceof JSONArray)
                    jStopOperators = jStops.getJSONObject(i).getJSONArray(OPERATORS);
                else {
                    jStopOperators = new JSONArray();
                    jStopOperators.put(jStops.getJSONObject(i).getJSONObject(OPERATORS));
                }
                if (jStopOperators == null)
                    continue;

                for (int j = 0; j < jStopOperators.length(); j++) {
                    try {
                        // The same Stop instance is added to every matching operator. Ids with no
                        // matching input operator are ignored. For example, entries 3 and 7 with
                        // input ids 3 and 5 put the stop under operator 3 only.
                        int id = getInt(jStopOperators.getJSONObject(j), INT);
                        for (Operator operator : operators) {
                            if (operator.getId() == id) {
                                operator.addStop(stop);
                                // Only the first operator with the id receives the stop.
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            } catch (Exception e) {

            }
        }
        for (Operator operator : operators) {
            // Sorting runs once per operator after all results are placed, and uses case-sensitive
            // String.compareTo.
            Collections.sort(operator.getStops(), new Comparator<Stop>() {
                @Override
                public int compare(Stop stop1, Stop stop2) {
                    return stop1.getName().compareTo(stop2.getName());
                }
            });
        }
    }
}

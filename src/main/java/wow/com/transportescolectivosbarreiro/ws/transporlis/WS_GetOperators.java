/*
 * Fetches the list of transport operators through the "GetOperators" action of the WS_Transporlis
 * base. The base handles the request and the error flag, then calls parseJResults, which rebuilds
 * operators from the Id and Name of each Operator entry and sorts them by name.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

import static wow.com.transportescolectivosbarreiro.ws.transporlis.MyConstantsTranspolis.*;

public class WS_GetOperators extends WS_Transporlis {

    private ArrayList<Operator> operators;

    public WS_GetOperators(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        action = "GetOperators";
        operators = new ArrayList<Operator>();
        fileName = "get_operators";
    }

    public ArrayList<Operator> getOperators() {
        return operators;
    }

    @Override
    protected void parseJResults(JSONObject jResults) throws JSONException {
        // Replaced rather than cleared, so a second parse does not append to the first result.
        operators = new ArrayList<Operator>();
        JSONArray jOperators = jResults.getJSONObject(GET_OPERATORS_RESULT).getJSONArray(OPERATOR);
        if (jOperators == null)
            return;

        for (int i = 0; i < jOperators.length(); i++) {
            try {
                // An entry that fails to parse is skipped silently, so the list may be shorter
                // than the response array.
                operators.add(new Operator(getInt(jOperators.getJSONObject(i), ID), getString(jOperators.getJSONObject(i), NAME)));
            } catch (Exception e) {

            }
        }
        Collections.sort(operators, new Comparator<Operator>() {
            @Override
            public int compare(Operator operator1, Operator operator2) {
                // Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return operator1.getName().compareTo(operator2.getName());
            }
        });
    }
}

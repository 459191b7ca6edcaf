/*
 * Fetches the bikes at one dock and keeps those whose cycleStatus equals Bike.AVAILABLE. The
 * constructor builds the GET url from the dock number. executeGet sends it with the Be-Token
 * header, and the reply reaches parseJson through onSuccessResponse. parseJson passes each result
 * to getBike, which filters and hands kept entries to fetchBike to build and append the Bike.
 * Subclasses override getBike to change the filter.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetBikes extends WebserviceBewegen {

    /**
     * Filled by fetchBike as results are parsed. It is never cleared here, so a repeated call
     * appends again.
     */
    private ArrayList<Bike> bikes;

    //Construtor da clase
    public WS_GetBikes(Context context, ListenerWebserviceResponse listener, String docaNum) {
        super(context, listener);
        // The dock number is substituted into the ws_get_bikes format; for example, "7" gives that
        // url with 7 filled in.
        this.url = String.format(context.getString(R.string.ws_get_bikes), docaNum);
        method = GET;
        bikes = new ArrayList<>();
        setShowLoading(true);
    }

    public ArrayList<Bike> getBikes(){
        return bikes;
    }

    @Override
    public void executeGet() {
        // An empty string is passed as the request body argument of this GET.
        jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // token is the inherited session value, sent as Be-Token on every attempt,
                // including retries.
                headers.put("Be-Token", token);
                return headers;
            }
        };

        jsObjRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsObjRequest);
        jsObjRequest.setTag(context);
    }

    @Override
    protected void parseJson(JSONObject response) {
        try {
            if(response!=null) {
                success = true;
                errorCode = 0;

                JSONArray results = response.getJSONArray("results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++)
                        getBike(results.getJSONObject(i));
                }

            }else
                success = false;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }

    protected void getBike(JSONObject object){
        String cycleStatus = getString(object, "cycleStatus");
        if(cycleStatus.equals(Bike.AVAILABLE))
            fetchBike(object);
    }

    protected void fetchBike(JSONObject object){
        Bike bike = new Bike();
        try {
            bike.setId(getString(object, "id"));
            bike.setSerialNumber(getString(object, "serialNumber"));
            bike.setCycleStatus(getString(object, "cycleStatus"));

            // getJSONObject throws when location is missing. The catch below then drops that bike
            // without adding it, while the other results are still parsed.
            JSONObject location = object.getJSONObject("location");
            if(location!=null){
                bike.setLatitude(getDouble(location, "latitude"));
                bike.setLongitude(getDouble(location, "longitude"));
            }

            bikes.add(bike);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void retry(){
        // A retry sends the same GET again without rebuilding the url.
        executeGet();
    }
}

/*
 * Resolves a place prediction to map coordinates. setPrediction builds the request URL by filling
 * the geocode URL string resource with the prediction's place id and the API key resource.
 * parseJson then takes the first entry of "results" and stores its geometry location in location.
 * The inherited success and errorCode fields report the outcome to the base Webservice flow.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Prediction;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GeoCode extends Webservice {

    private Prediction prediction;
    private LatLng location;

    public WS_GeoCode(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        // Starts at (0, 0), and stays there when the response has no results, so callers cannot
        // tell "no match" from a real point by success alone.
        location = new LatLng(0.0, 0.0);
    }

    public void setPrediction(Prediction prediction) {
        this.prediction = prediction;
        // url is assigned only here, so the prediction has to be set before the request is made.
        url = String.format(context.getString(R.string.google_geocode_url), prediction.getPlaceId(), context.getString(R.string.google_places_key));
    }

    public Prediction getPrediction() {
        return prediction;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            success = false;
            return;
        }

        try {
            // A parsed body counts as success even when results is empty; only a thrown exception
            // below turns it back to false.
            errorCode = 0;
            success = true;
            JSONArray results = jsonObject.getJSONArray("results");
            if (results == null || results.length() <= 0)
                return;

            // Only the first result is used; any later matches are ignored.
            JSONObject geometry = results.getJSONObject(0).getJSONObject("geometry");
            if (geometry == null)
                return;

            JSONObject jLocation = geometry.getJSONObject("location");
            if (jLocation == null)
                return;

            location = new LatLng(getDouble(jLocation, "lat"), getDouble(jLocation, "lng"));
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

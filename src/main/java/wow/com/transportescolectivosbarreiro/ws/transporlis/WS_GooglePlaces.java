/*
 * Queries the Google Places autocomplete service for a search string and sorts the suggestions
 * into three groups. The constructor builds the request URL from a format-string resource, with
 * the search text, API key and locale, and sets the request to POST. parseJson files each
 * prediction as a street, a locality or a point of interest, based on its "types", and then sorts
 * each group by description.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Prediction;
import wow.com.transportescolectivosbarreiro.app.data.Predictions;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GooglePlaces extends Webservice {

    private Predictions predictions;

    public WS_GooglePlaces(Context context, ListenerWebserviceResponse listener, String search) {
        super(context, listener);
        method = POST;
        predictions = new Predictions();
        showLoading = true;
        String input = search;
        // The check is case-sensitive. "Barreiro" becomes "Barreiro Portugal", while "lisboa
        // portugal" also gets " Portugal" appended.
        if (!input.contains("Portugal"))
            input += " Portugal";
        // The text is URL-encoded before formatting, so spaces and accents cannot break the query
        // string.
        url = String.format(context.getString(R.string.google_places_url), URLEncoder.encode(input), context.getString(R.string.google_places_key), context.getString(R.string.locale));
    }

    public Predictions getPredictions() {
        return predictions;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        // Reset before the null check, so a failed call leaves empty groups rather than the
        // previous search's results.
        predictions = new Predictions();
        if (jsonObject == null) {
            success = false;
            return;
        }

        try {
            errorCode = 0;
            success = true;
            JSONArray jPlaces = jsonObject.getJSONArray("predictions");
            if (jPlaces == null)
                return;

            for (int i = 0; i < jPlaces.length(); i++) {

                try {
                    // A prediction without "types" throws here and is skipped, with a stack trace,
                    // before it is classified.
                    JSONArray jTypes = jPlaces.getJSONObject(i).getJSONArray("types");
                    ArrayList<String> types = new ArrayList<String>();
                    if (jTypes != null) {
                        for (int j = 0; j < jTypes.length(); j++) {
                            types.add(jTypes.getString(j));
                        }
                    }
                    // "route" is checked first, so a prediction tagged both "route" and "locality"
                    // becomes a street. Anything tagged neither falls into points of interest.
                    if (types.contains("route")) {
                        predictions.addStreet(new Prediction(getString(jPlaces.getJSONObject(i), "place_id"), getString(jPlaces.getJSONObject(i), "description")));
                    } else if (types.contains("locality")) {
                        predictions.addLocality(new Prediction(getString(jPlaces.getJSONObject(i), "place_id"), getString(jPlaces.getJSONObject(i), "description")));
                    } else {
                        predictions.addPointsOfInterest(new Prediction(getString(jPlaces.getJSONObject(i), "place_id"), getString(jPlaces.getJSONObject(i), "description")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each group is sorted separately, by description with case-sensitive
            // String.compareTo, after all predictions have been placed.
            Collections.sort(predictions.getLocalities(), new Comparator<Prediction>() {
                @Override
                public int compare(Prediction prediction1, Prediction prediction2) {
                    return prediction1.getDescription().compareTo(prediction2.getDescription());
                }
            });
            Collections.sort(predictions.getStreets(), new Comparator<Prediction>() {
                @Override
                public int compare(Prediction prediction1, Prediction prediction2) {
                    return prediction1.getDescription().compareTo(prediction2.getDescription());
                }
            });
            Collections.sort(predictions.getPointsOfInterest(), new Comparator<Prediction>() {
                @Override
                public int compare(Prediction prediction1, Prediction prediction2) {
                    return prediction1.getDescription().compareTo(prediction2.getDescription());
                }
            });

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

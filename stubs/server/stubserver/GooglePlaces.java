package stubserver;

import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Places autocomplete and Geocoding by place id, answered from the places in
 * stubs/data/places.json. The key is not checked.
 */
public class GooglePlaces implements StubServer.Service {

    @Override
    public void handle(Exchange exchange) throws Exception {
        JSONArray places = new JSONObject(BackOffice.read(Paths.get("data", "places.json"))).getJSONArray("places");
        switch (exchange.path) {
            case "/maps/api/place/autocomplete/json":
                exchange.reply(200, autocomplete(places, exchange.query.getOrDefault("input", "")).toString());
                break;
            case "/maps/api/geocode/json":
                exchange.reply(200, geocode(places, exchange.query.getOrDefault("place_id", "")).toString());
                break;
            default:
                exchange.reply(404, "{}");
        }
    }

    /** The places whose description holds every word of the input, whatever its case. */
    static JSONObject autocomplete(JSONArray places, String input) throws Exception {
        JSONArray predictions = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            boolean holds = true;
            for (String word : input.toLowerCase().split("[\\s,]+")) {
                holds &= place.getString("description").toLowerCase().contains(word);
            }
            if (holds) {
                // Predictions carry only place_id, description and types, without Google's terms
                // and matched_substrings.
                predictions.put(new JSONObject().put("place_id", place.getString("place_id"))
                        .put("description", place.getString("description")).put("types", place.getJSONArray("types")));
            }
        }
        // An empty input matches every place and answers OK, where Google answers INVALID_REQUEST.
        return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    static JSONObject geocode(JSONArray places, String placeId) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("place_id").equals(placeId)) {
                // Results lack Google's address_components and types.
                results.put(new JSONObject().put("place_id", placeId).put("formatted_address", place.getString("description"))
                        .put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
            }
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }
}

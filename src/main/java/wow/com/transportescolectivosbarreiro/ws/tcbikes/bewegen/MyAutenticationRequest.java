/*
 * A Volley JSON request whose result is built from the HTTP response headers rather than the body.
 * The result is wrapped as {"headers": {...}} so callers can read values such as the Be-Token
 * header.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAutenticationRequest extends JsonObjectRequest {

    public MyAutenticationRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject responseJson = new JSONObject();
            // The response body is discarded, and each header name becomes a key of the nested
            // object.
            responseJson.put("headers", new JSONObject(response.headers));
            return Response.success(responseJson, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Reached if the header map cannot be turned into JSON. Volley then passes a
            // ParseError to the error listener.
            return Response.error(new ParseError(je));
        }
    }
}

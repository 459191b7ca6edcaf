package wow.com.transportescolectivosbarreiro.common.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A StringRequest that keeps the HTTP status code of its reply, for calls whose outcome is the
 * status rather than the body.
 */
public class MyStringRequest extends StringRequest {
    private int statusCode;

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}

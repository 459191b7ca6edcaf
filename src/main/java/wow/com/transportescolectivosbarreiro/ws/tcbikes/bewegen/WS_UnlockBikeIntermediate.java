/*
 * Asks the server to unlock one bike and records whether it did. setBike must be called before
 * executePost, since the URL ends with the bike's serial number. The reply comes back as a string
 * through MyStringRequest and is passed on via getResponse; parseJson then ignores the body and
 * decides the outcome from the HTTP status.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.common.utils.MyStringRequest;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_UnlockBikeIntermediate extends WebserviceBewegen {

    private Bike bike;
    /**
     * Updated only when a response is parsed; until then it stays false.
     */
    private boolean bikeUnlocked = false;

    public WS_UnlockBikeIntermediate(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);
    }

    public Bike getBike() {
        return bike;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
    }

    public boolean isBikeUnlocked() { return bikeUnlocked; }

    @Override
    public void executePost() {

        // The URL is rebuilt on every call, so a retry after re-authentication targets the same
        // bike; a null bike fails here.
        url = context.getString(R.string.ws_unlock_bike_intermediate);
        url += bike.getSerialNumber();

		postRequest = new MyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccessResponse(getResponse(response), true);
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // Unlike the trip query, no be-user header is sent; only the token identifies the
                // caller.
                params.put("Be-Token", token);

                return params;
            }
        };

        postRequest.setRetryPolicy(getRetryPolicy());
        queue.add(postRequest);
        postRequest.setTag(context);
    }

    @Override
    protected void retry() {
        // Resends the unlock for the same bike after a new token has been stored.
        executePost();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        // Success is set for any response that reaches here; callers must read isBikeUnlocked for
        // the actual outcome.
        success = true;
        errorCode = 0;
        // 204 No Content means the bike was unlocked
        bikeUnlocked = ((MyStringRequest) postRequest).getStatusCode() == 204;
    }
}

/*
 * Base for the Bewegen calls, holding the "tcb" preferences and the stored access token for
 * subclasses to put in their headers. When a request fails with 401, or no token is stored, it
 * authenticates once with the stored card number. On success it saves the new token and calls
 * retry, which subclasses override to resend their request. If authentication fails, the token is
 * cleared and the original error is reported through the base class.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WebserviceBewegen extends Webservice {

    protected SharedPreferences sharedPreferences;
    protected String token;

    /**
     * Created on the first error that needs authentication and never cleared, so each instance
     * authenticates at most once; a 401 after the retry goes straight to the base handling.
     */
    private WS_Autentication ws_autentication;

    public WebserviceBewegen(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);

        sharedPreferences = context.getSharedPreferences("tcb",Context.MODE_PRIVATE);
        // Empty before any authentication or after a failed one.
        token = sharedPreferences.getString("be_token", "");
    }

    @Override
    public void cancelRequest(Context context) {
        super.cancelRequest(context);

        // Stops a pending authentication along with the main request.
        if (ws_autentication != null) {
            ws_autentication.cancelRequest(context);
        }
    }

    @Override
    protected void onErrorListenerResponse(VolleyError volleyError) {
        Log.d("WOW", "-> " + volleyError.getLocalizedMessage());
        Log.d("WOW", "-> " + volleyError.getMessage());

        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            // Without a network response, for example on a timeout, errorCode keeps its previous
            // value.
            errorCode = networkResponse.statusCode;
            Log.d("WOW", "VolleyError1->" + networkResponse.statusCode);
        }

        // Authenticate once when unauthorized or without a token, then retry the request
        if ((errorCode == 401 || "".equals(token)) && ws_autentication == null) {
            ws_autentication = new WS_Autentication(context, new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // Saved to both the field and preferences, so later instances start with this
                    // token.
                    token = ws_autentication.getToken();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("be_token", token);
                    editor.apply();

                    // With the default empty retry nothing is resent.
                    retry();
                }

                @Override
                public void onError(int errorCode, HashMap errors) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("be_token", "");
                    editor.apply();

                    // Re-enters this method; because ws_autentication is now set, it takes the
                    // base-class branch and reports the original error.
                    onErrorListenerResponse(volleyError);
                }
            }, sharedPreferences.getString("tcbikesCardNumber", ""));
            ws_autentication.execute();
        } else {
            super.onErrorListenerResponse(volleyError);
        }
    }

    /**
     * Hook for subclasses to resend their request after a successful authentication.
     */
    protected void retry() { }
}

/*
 * Logs in with a card number and keeps the token returned in the Be-Token response header. The
 * constructor prepares a JSON POST body. executePost sends it through MyAutenticationRequest,
 * whose headers-only result comes back via onSuccessResponse to parseJson. parseJson stores the
 * token for getToken. Cancelling the progress dialog cancels the pending request in the queue.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_Autentication extends Webservice {

    /**
     * body holds the serialized login JSON. token stays null until a response with headers is
     * parsed.
     */
    private String body, token;
    private MyAutenticationRequest myAutenticationRequest;

    //Construtor da clase
    public WS_Autentication(Context context, ListenerWebserviceResponse listener, String cardNumber) {
        super(context, listener);
        url = context.getString(R.string.ws_autentication);

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("authId", cardNumber+"@tcb.pt");
            bodyJson.put("password", cardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = bodyJson.toString();
        method = POST;

        // The listener reads myAutenticationRequest only when it fires, so it sees the request
        // created by the latest executePost.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(queue!=null){
                    try {
                        if(myAutenticationRequest!=null)
                            queue.cancelAll(myAutenticationRequest);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public String getToken(){
        return token;
    }

    @Override
    protected byte[] setBody() {
        // Returns the body as UTF-8 bytes. The request's getBody override below calls this method,
        // so this is what goes on the wire.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void executePost() {
        showLoadingAnimation();

        // The anonymous subclass routes params and body back to this class's setParams and
        // setBody, so the JSON built in the constructor is the data sent.
        myAutenticationRequest = new MyAutenticationRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener){

            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }

        };

        myAutenticationRequest.setRetryPolicy(getRetryPolicy());
        queue.add(myAutenticationRequest);
        // Tagging with the context lets requests be cancelled by context elsewhere.
        myAutenticationRequest.setTag(context);
    }

    @Override
    protected void parseJson(JSONObject response) {
        try {
            if(response!=null){
                success = true;
                errorCode = 0;
                JSONObject headers = response.getJSONObject("headers");
                if(headers!=null){
                    // token becomes the value of the Be-Token header, as read by the inherited
                    // getString.
                    token = getString(headers, "Be-Token");
                    Log.w("WOW", "New Token received");
                }
            }else
                success = false;

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

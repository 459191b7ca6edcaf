/*
 * Sends a comment about the last used bike with a PUT request. execute makes sure a userId is
 * stored, running WS_GetUserId first if needed and re-entering execute on its success. executePut
 * then sends a body built from lastBikeId, userId and the comments. The reply text is only logged,
 * and success is reported through onSuccessResponse with no JSON, which is why parseJson does
 * nothing.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_Report extends WebserviceBewegen {

    /**
     * Set through setComments before execute, and read only when Volley asks for the body.
     */
    private String comments;
    private WS_GetUserId ws_getUserId;

    //Construtor da clase
    public WS_Report(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = context.getString(R.string.ws_report);
        method = Request.Method.PUT;
    }

    public void setComments(String comments){
        this.comments = comments;
    }

    @Override
    public void cancelRequest(Context context) {
        // Also cancels the user id lookup if one was started.
        super.cancelRequest(context);
        if(ws_getUserId!=null)
            ws_getUserId.cancelRequest(context);
    }

    @Override
    protected void retry() {
        // Retrying goes through execute, so the userId check and loading state are repeated before
        // the PUT is sent again.
        execute();
    }

    @Override
    public void execute() {

        errors = new HashMap<>();
        errorCode = 0;
        success = true;
        showLoading = true;
        showLoadingAnimation();

        if(sharedPreferences.getString("userId", "").length()>0){
            executePut();
        }else{
            // Only one lookup is attempted. On re-entry with userId still empty, the else branch
            // reports errorCode 1.
            if(ws_getUserId==null){
                ws_getUserId = new WS_GetUserId(context, new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        execute();
                    }

                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        hideLoadingAnimation(true);
                        listener.onError(errorCode, errors);
                    }
                });
                ws_getUserId.execute();
            }else{
                hideLoadingAnimation(true);
                errorCode = 1;//erro user id
                listener.onError(errorCode, errors);
            }
        }
    }

    private void executePut(){
        // postRequest is an inherited field. The StringRequest accepts any text reply, so success
        // does not depend on the reply's content.
        postRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("WOW", "WS_Report-> "+response);
                // null is passed because a plain text reply carries no JSON to parse.
                onSuccessResponse(null, true);

            }
        }, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Be-Token", token);
                return headers;
            }

            @Override
            public byte[] getBody() {
                // The body is formatted each time Volley asks for it, so it uses the lastBikeId
                // and userId in preferences at that moment. comments is escaped and quoted by
                // JSONObject.quote.
                String body = String.format(
                        context.getString(R.string.ws_report_body),
                        sharedPreferences.getString("lastBikeId", ""),
                        sharedPreferences.getString("userId", ""),
                        JSONObject.quote(comments)
                );
                return body.getBytes(StandardCharsets.UTF_8);
            }

        };
        postRequest.setRetryPolicy(getRetryPolicy());
        queue.add(postRequest);
    }

    @Override
    protected void parseJson(JSONObject response) {
    }
}

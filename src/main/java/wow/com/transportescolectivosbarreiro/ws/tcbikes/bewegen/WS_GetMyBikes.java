/*
 * Lists the bikes tied to the stored user, reusing the dock listing's parsing with a different url
 * and filter. execute first needs a userId in shared preferences. When it is absent, execute runs
 * WS_GetUserId once and calls itself again on that lookup's success. getBike keeps bikes in use,
 * and bikes at an intermediate stop whose currentUserId matches the stored userId.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetMyBikes extends WS_GetBikes {

    private WS_GetUserId ws_getUserId;

    //Construtor da clase
    public WS_GetMyBikes(Context context, ListenerWebserviceResponse listener) {
        // The empty dock number does no harm because execute replaces url before anything is sent.
        super(context, listener, "");
    }

    @Override
    public void execute() {

        // Resets the error state and shows loading here, since this call may end before any
        // request is sent.
        errors = new HashMap<>();
        errorCode = 0;
        success = true;
        showLoading = true;
        showLoadingAnimation();


        if(sharedPreferences.getString("userId", "").length()>0){
            url = String.format(context.getString(R.string.ws_get_my_bikes), sharedPreferences.getString("userId", ""));
            super.execute();
        }else{
            // The second pass arrives through onSuccess. If WS_GetUserId stored nothing,
            // ws_getUserId is already set, so the else branch reports errorCode 1 instead of
            // looking up again.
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

    @Override
    protected void getBike(JSONObject jsonObject) {
        String cycleStatus = getString(jsonObject, "cycleStatus");
        if(cycleStatus.equals(Bike.IN_USE) || (cycleStatus.equals(Bike.INTERMEDIATE_STOP) && jsonObject.has("currentUserId") && getString(jsonObject, "currentUserId").equals(sharedPreferences.getString("userId", ""))))
            fetchBike(jsonObject);
    }
}

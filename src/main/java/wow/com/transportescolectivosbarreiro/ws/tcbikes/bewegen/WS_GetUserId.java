/*
 * Looks up the user id for the card number saved under tcbikesCardNumber and stores it in shared
 * preferences under userId.
 */
package wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetUserId extends WebserviceBewegen {

    //Construtor da clase
    public WS_GetUserId(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        // The card number is read once, here, so a card saved after construction is not used. The
        // id is built the same way as the login's authId, card plus @tcb.pt.
        url = String.format(context.getString(R.string.ws_get_user_id), sharedPreferences.getString("tcbikesCardNumber", "")+"@tcb.pt");
        method = GET;
    }

    @Override
    protected void parseJson(JSONObject response) {
        try {
            if(response!=null){
                success = true;
                errorCode = 0;

                JSONArray results = response.getJSONArray("results");
                // With an empty results array, success stays true but nothing is stored, so
                // callers that re-read userId still find it empty.
                if(results!=null && results.length()>0){
                    String userId = getString(results.getJSONObject(0), "userId");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userId", userId);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a caller's onSuccess can read the new userId immediately.
                    editor.apply();
                }

            }else
                success = false;

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

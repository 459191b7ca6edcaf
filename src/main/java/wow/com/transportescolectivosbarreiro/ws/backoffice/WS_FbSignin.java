/*
 * Fills in the Facebook sign-in call on top of Webservice. The constructor sets the endpoint,
 * setParams adds the profile fields to the base params, and parseJson reads the reply into the
 * user id, the app secret and the card number. The setters must run before the request is sent,
 * because setParams reads the fields when it builds the parameters.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

/**
 * Signs in with a Facebook account: the server finds the user by fb_id, or creates one from the
 * Facebook data, and answers the session as email sign-in does.
 */
public class WS_FbSignin extends Webservice {
    /**
     * card stays null and id stays 0 until a successful reply has been parsed.
     */
    private String card;
    private int id;
    private String firstName;
    private String lastName;
    private String photoUrl;
    private String gender;
    private String email;

    public WS_FbSignin(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        super(context, listenerWebserviceResponse);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_fb_signin);
        // The profile fields start empty, so setParams never puts a null value even when a setter
        // was not called.
        this.firstName = "";
        this.lastName = "";
        this.photoUrl = "";
        this.gender = "";
        this.email = "";
    }

    public String getFbId() {
        return this.fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return this.id;
    }

    public String getCard() {
        return this.card;
    }

    /**
     * The base params carry fb_id; the Facebook data goes with them.
     */
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("first_name", this.firstName);
        params.put("last_name", this.lastName);
        params.put("photo_url", this.photoUrl);
        params.put("gender", this.gender);
        params.put("email", this.email);
        return params;
    }

    protected void parseJson(JSONObject jObj) {
        if (jObj != null) {
            try {
                // hasError is 0 on success and 1 for validation errors on fb_id or email; any
                // other code returns with only errorCode set.
                this.errorCode = jObj.getInt("hasError");
                if (this.errorCode != 0) {
                    if (this.errorCode == 1) {
                        getValidationErrors(jObj, new String[]{"fb_id", "email"});
                    }
                    return;
                }
                // A missing "results" object or key throws a JSONException, which the catch below
                // turns into success = false.
                JSONObject results = jObj.getJSONObject("results");
                this.id = results.getInt("user_id");
                // The reply's app secret replaces the inherited one, so later calls made with this
                // object use the new session.
                this.appSecret = results.getString("app_secret");
                this.card = results.getString("card_nr");
                return;
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
                return;
            }
        }
        // Reached only when there is no JSON reply at all.
        this.success = false;
    }
}

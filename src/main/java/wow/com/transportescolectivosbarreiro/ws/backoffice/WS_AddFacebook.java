package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

/**
 * Links a Facebook account to the signed-in user. Code 2: that Facebook account belongs to
 * another user; code 3: this user already has one.
 */
public class WS_AddFacebook extends Webservice {
    private String photoUrl;
    private String gender;
    private String fbEmail;

    public WS_AddFacebook(Context context, ListenerWebserviceResponse listenerWebserviceResponse, String appSecret, String loginEmail) {
        super(context, listenerWebserviceResponse, appSecret, loginEmail, "");
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_add_facebook);
        photoUrl = "";
        gender = "";
        fbEmail = "";
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFbEmail(String fbEmail) {
        this.fbEmail = fbEmail;
    }

    /**
     * The base params carry the session and, as fb_id, the account to link.
     */
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("photo_url", photoUrl);
        params.put("gender", gender);
        params.put("fb_email", fbEmail);
        return params;
    }
}

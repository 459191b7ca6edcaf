/*
 * Uploads a new profile picture: the image file at the path given by setPath is loaded as a
 * bitmap, encoded by Utils and sent as the img64 parameter along with the base request parameters.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_SetProfilePhoto extends Webservice {
    private String path;

    public WS_SetProfilePhoto(Context context, ListenerWebserviceResponse listenerWebserviceResponse, String appSecret, String loginEmail, String fbId) {
        super(context, listenerWebserviceResponse, appSecret, loginEmail, fbId);
        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_set_profile_photo);
    }

    public void setPath(String path) {
        this.path = path;
    }

    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        // setPath must be called first, because path's length is read here; an empty path sends an
        // empty img64 and loads no image.
        params.put("img64", this.path.length() > 0 ? Utils.encodeImage(Utils.getBitmap(this.path)) : "");
        return params;
    }
}

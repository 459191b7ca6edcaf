/*
 * Uploads one attachment for an existing message. setParams adds the message id, the file name and
 * the encoded file contents to the base credential parameters, and the reply goes to the inherited
 * parseJson.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Attachment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesAddAttch extends Webservice {

    private int msgId;
    private Attachment attachment;

    public WS_MessagesAddAttch(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId, int msgId, Attachment attachment) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_add_attach);
        this.msgId = msgId;
        this.attachment = attachment;
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("msg_id", String.valueOf(msgId));
        params.put("filename", attachment.getName());
        // With a non-empty url, the bitmap from Utils.getBitmap is passed through
        // Utils.encodeImage. An empty url sends an empty attach64 without loading anything.
        // attachment must be non-null, since getName is called on it first.
        params.put("attach64", attachment.getUrl().length() > 0 ? Utils.encodeImage(Utils.getBitmap(attachment.getUrl())) : "");
        return params;
    }
}

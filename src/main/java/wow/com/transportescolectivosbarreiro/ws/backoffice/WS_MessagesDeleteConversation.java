/*
 * Deletes a conversation by sending its msg_id along with the credentials given to the base
 * constructor; the reply goes to the inherited parseJson.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesDeleteConversation extends Webservice {

    private int msgId;

    public WS_MessagesDeleteConversation(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_delete_conversation);
        // Of the services here, only this one sets the base showLoading flag.
        showLoading = true;
    }

    /*
     * Setters
     */
    public void setMsgId(int msgId) {
        // If this is never called, msgId keeps Java's int default of 0, which is then what
        // setParams sends.
        this.msgId = msgId;
    }

    /*
     * Override implementation
     */

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("msg_id", String.valueOf(msgId));
        return params;
    }
}

/*
 * Posts a reply to an existing conversation, sending content and msg_id with the credentials given
 * to the base constructor. parseJson stores hasError in errorCode and, for code 2, reports
 * validation errors on the content field. No data is read on success. A null reply or an exception
 * clears success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesReply extends Webservice {

    private String content;
    private int msgId;

    public WS_MessagesReply(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_reply);
    }

    /*
     * Setters
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /*
     * Override implementation
     */

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("content", content);
        params.put("msg_id", String.valueOf(msgId));
        return params;
    }

    @Override
    protected void parseJson(JSONObject json) {
        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                // This endpoint signals validation errors with code 2, not the code 1 handled by
                // the check-session, profile and forgot-password services, so this check must
                // match what the server sends.
                if(errorCode == 2) { // validation error
                    getValidationErrors(json, new String [] { "content" });
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }
}

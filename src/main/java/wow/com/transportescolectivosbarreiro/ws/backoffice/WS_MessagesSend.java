/*
 * Creates a new message by sending subject and content with the credentials given to the base
 * constructor. On hasError 0, parseJson reads results.msg_id into msgId, which getMsgId exposes.
 * On code 2 it reports validation errors for content and subject. A null reply or an exception
 * clears success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesSend extends Webservice {

    private String content, subject;
    private int msgId;

    public WS_MessagesSend(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_send);
    }

    /*
     * Setters
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /*
     * Getters
     */
    public int getMsgId() {
        // Holds Java's int default of 0 until a successful reply has been parsed.
        return msgId;
    }

    /*
     * Override implementation
     */
    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("content", content);
        params.put("subject", subject);
        return params;
    }

    @Override
    protected void parseJson(JSONObject json) {
        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        // A missing results object makes getJSONObject throw here, so success is
                        // cleared and msgId keeps its previous value.
                        msgId = getInt(json.getJSONObject("results"), "msg_id");
                    } catch (Exception e) {
                        success = false;
                    }
                }
                else if(errorCode == 2) { // validation error
                    getValidationErrors(json, new String [] { "content", "subject" });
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

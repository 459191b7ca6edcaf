/*
 * Fetches the messages of one conversation, selected by msgId, with the credentials given to the
 * base constructor. setParams sends msg_id. parseJson rebuilds the message list from
 * results.conversation, copying subject, content, date, the in flag and the attachments of each
 * entry. A null reply or a parse failure clears success and keeps the messages parsed before the
 * failure.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Attachment;
import wow.com.transportescolectivosbarreiro.app.data.Message;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesConversation extends Webservice {

    private int msgId;
    private ArrayList<Message> messages;

    public WS_MessagesConversation(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_conversation);
        messages = new ArrayList<Message>();
        // -1 is what gets sent as msg_id when setMsgId is not called before the request.
        msgId = -1;
    }

    /*
     * Setters
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /*
     * Getters
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("msg_id", String.valueOf(msgId));
        return params;
    }

    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results;
        JSONArray array, attachments;
        Message message;

        // Rebuilding the list on each parse means a reused instance returns only the latest
        // conversation.
        messages = new ArrayList<Message>();

        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        results = json.getJSONObject("results");
                        if (results != null) {
                            array = results.getJSONArray("conversation");
                            if (array != null) {
                                for(int i=0; i<array.length(); i++) {
                                    message = new Message();

                                    message.setSubject(getString(array.getJSONObject(i), "subject"));
                                    message.setContent(getString(array.getJSONObject(i), "content"));
                                    message.setDate(getString(array.getJSONObject(i), "date"));
                                    message.setIn(getBoolean(array.getJSONObject(i), "in"));

                                    // A message with no attachments key makes getJSONArray throw.
                                    // That ends the whole parse through the inner catch, unlike a
                                    // single bad attachment below.
                                    attachments = array.getJSONObject(i).getJSONArray("attachments");
                                    if(attachments != null) {
                                        for(int j=0; j<attachments.length(); j++) {
                                            // Each attachment is parsed in its own try, so a
                                            // malformed entry is logged and skipped while the
                                            // message and its other attachments are kept. Example:
                                            // with three entries where the second fails, the
                                            // message is added with the first and third.
                                            try {
                                                message.addAttachment(new Attachment(getString(attachments.getJSONObject(j), "url"), getString(attachments.getJSONObject(j), "name")));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    messages.add(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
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

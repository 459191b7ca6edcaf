/*
 * Pages through the user's conversation list. Each request asks for the page after currentPage.
 * parseJson then takes current_page and last_page from the reply and appends that page's
 * conversations, so the list grows across calls until construction or execute(true) resets it.
 * hasMore tells the caller whether another page remains. A null reply or a parse failure clears
 * success.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_MessagesList extends Webservice {

    private ArrayList<Conversation> conversations;
    private int currentPage, lastPage;

    public WS_MessagesList(Context ct, ListenerWebserviceResponse lwr, String appSecret, String loginEmail, String fbId) {
        super(ct, lwr, appSecret, loginEmail, fbId);
        url = ct.getString(R.string.ws_path) + ct.getString(R.string.ws_messages_list);
        // Starting at page 0 of 0 means the first request asks for page 1, and hasMore stays false
        // until a reply arrives.
        refresh();
    }

    /*
     * Getter
     */
    public ArrayList<Conversation> getConversations() {
        return conversations;
    }

    public boolean hasMore() {
        // Example: after a reply with current_page 1 and last_page 3 this is true, and the next
        // execute(false) asks for page 2. After page 3 it is false.
        return currentPage < lastPage;
    }

    /*
     * Private
     */
    private void refresh() {
        currentPage = 0;
        lastPage = 0;
        conversations = new ArrayList<Conversation>();
    }

    /*
     * Override implementation
     */
    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        // currentPage holds the last page loaded, 0 before any, so the next one is requested.
        params.put("page", String.valueOf(currentPage+1));
        return params;
    }

    public void execute(boolean initialize) {
        // Passing true repeats the reset done by refresh, starting again at page 1 with an empty
        // list. False continues after the last loaded page.
        if(initialize) {
            currentPage = 0;
            lastPage = 0;
            conversations = new ArrayList<Conversation>();
        }
        super.execute();
    }

    @Override
    protected void parseJson(JSONObject json) {
        JSONObject results;
        JSONArray array;
        Conversation conversation;

        try {
            if (json != null) {
                errorCode = json.getInt("hasError");
                if(errorCode == 0) {
                    try {
                        results = json.getJSONObject("results");
                        if (results != null) {
                            // The page counters are stored before the data array is read. If the
                            // array then fails to parse, the counters have already advanced while
                            // success is cleared.
                            lastPage = getInt(results, "last_page");
                            currentPage = getInt(results, "current_page");
                            array = results.getJSONArray("data");
                            if (array != null) {
                                for(int i=0; i<array.length(); i++) {
                                    conversation = new Conversation();

                                    conversation.setSubject(getString(array.getJSONObject(i), "subject"));
                                    // Newlines are stripped from the content, so each stored
                                    // content is a single line.
                                    conversation.setContent(getString(array.getJSONObject(i), "content").replace("\n", ""));
                                    conversation.setDate(getString(array.getJSONObject(i), "date"));
                                    conversation.setId(getInt(array.getJSONObject(i), "id"));
                                    conversation.setStateId(getInt(array.getJSONObject(i), "state_id"));
                                    conversation.setHasAttchs(getBoolean(array.getJSONObject(i), "has_attchs"));

                                    conversations.add(conversation);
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

/*
 * Callbacks for the inbox list's host: a conversation was chosen, or the inbox is empty.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import wow.com.transportescolectivosbarreiro.app.data.Conversation;

public interface InboxListener {

    void onConversationSelected(Conversation conversation);

    void noMessages();
}

/*
 * Lets the host activity react after a conversation is deleted.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

public interface InboxDetailsListener {

    void onDeleteConversation();
}

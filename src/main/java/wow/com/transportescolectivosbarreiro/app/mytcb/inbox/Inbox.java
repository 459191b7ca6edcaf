/*
 * Hosts the inbox in one of two layouts. In single pane, selecting a conversation opens a separate
 * details screen; in dual pane, the list and details fragments share the window. In single pane
 * the details screen is started for a result, and an OK result, like a delete reported directly by
 * a dual-pane details fragment, refreshes the list.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class Inbox extends MainActivity implements InboxListener, InboxDetailsListener {

    /**
     * Request code matched in onActivityResult for the details screen.
     */
    public final static int MSG_DETAILS = 55555;

    private InboxListFragment inboxListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inbox);

        setToolBar(true);

        // The container exists only in the single-pane layout. After recreation the fragment
        // manager restores the list, so none is added again: the restored one is kept.
        if (findViewById(R.id.inbox_fragment_container) != null) {

            if (savedInstanceState != null) {
                inboxListFragment = (InboxListFragment) getSupportFragmentManager().findFragmentById(R.id.inbox_fragment_container);
                return;
            }

            inboxListFragment = new InboxListFragment();
            inboxListFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.inbox_fragment_container, inboxListFragment).commit();

        } else {
            // In dual pane, the list fragment comes from the layout itself rather than from a
            // transaction.
            inboxListFragment = (InboxListFragment) getSupportFragmentManager().findFragmentById(R.id.inbox_list_fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MSG_DETAILS) {
            if (resultCode == Activity.RESULT_OK) {
                // InboxDetails returns OK when its conversation was deleted, so the list is
                // reloaded.
                onDeleteConversation();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        // The dual_pane resource decides the path: update the details fragment in place, or start
        // a details screen.
        if(getResources().getBoolean(R.bool.dual_pane)){
            InboxDetailsFragment fragmentDetails = (InboxDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.inbox_message_fragment);
            if(fragmentDetails != null)
                fragmentDetails.updateMessageView(conversation);
        }else {
            // The action is built from two strings. The conversation travels in a Bundle nested
            // under EXTRA_INTENT, which is where InboxDetails reads it.
            Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_inbox_details));
            Bundle extras = new Bundle();
            extras.putParcelable("conversation", conversation);

            intent.putExtra(Intent.EXTRA_INTENT, extras);
            startActivityForResult(intent, MSG_DETAILS);
        }
    }

    @Override
    public void noMessages(){
        findViewById(R.id.layout_no_results).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteConversation(){
        inboxListFragment.refreshInbox();
    }
}

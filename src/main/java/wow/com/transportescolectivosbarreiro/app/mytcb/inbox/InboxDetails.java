/*
 * Standalone details screen started from the single-pane inbox. It takes the conversation from the
 * Bundle nested under EXTRA_INTENT and hands it to an InboxDetailsFragment as the "conversation"
 * argument. On delete it returns RESULT_OK so the inbox can refresh.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class InboxDetails extends MainActivity implements InboxDetailsListener{

    private Conversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inbox_details);

        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if(extras != null) {
                conversation = extras.getParcelable("conversation");
            }
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its arguments. If the extras are missing, the argument is null.
        if(savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("conversation", conversation);

            InboxDetailsFragment fragment = new InboxDetailsFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(R.id.inbox_details_container, fragment).commit();
        }
    }

    @Override
    public void onDeleteConversation(){
        // An empty Intent with RESULT_OK is what Inbox checks for under MSG_DETAILS; the screen
        // then closes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}

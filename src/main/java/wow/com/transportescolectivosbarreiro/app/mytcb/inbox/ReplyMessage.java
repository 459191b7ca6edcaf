/*
 * Screen for replying in an existing conversation: it reads the Conversation passed in the
 * launching intent and hands it to the reply fragment declared in its layout, so the layout must
 * be inflated first.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.content.Intent;
import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class ReplyMessage extends MainActivity {
	private Conversation conversation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_reply_message);
		
		setToolBar(true);
		
		Intent intent = getIntent();
        if (intent != null) {
            // Extras arrive wrapped in a Bundle under EXTRA_INTENT; if the intent or that bundle
            // is missing, conversation stays null.
            final Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (b != null) 
            	conversation = b.getParcelable("conversation");
        }
		
		//reply message fragment
		((ReplyMessageFragment) getSupportFragmentManager().findFragmentById(R.id.reply_message_fragment)).setConversation(conversation);
	}
}

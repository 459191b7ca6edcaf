/*
 * Reuses the new-message form to answer a conversation: the subject is fixed from the given
 * Conversation, and sending posts the content as a reply to that conversation's id, then uploads
 * attachments against the same id on success.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesReply;

public class ReplyMessageFragment extends NewMessageFragment {
	private Conversation conversation;
	private WS_MessagesReply ws_messagesReply;
	
	
	@Override
	protected void myOnCreate() {
		
		// Built once and reused for every send; the success callback chains into the attachment
		// upload, and the error callback asks the hosting activity to show an alert.
		ws_messagesReply = new WS_MessagesReply(
				getActivity(), 
				new ListenerWebserviceResponse() {
					@Override
					public void onSuccess() {
						sendAttachments(conversation.getId());
					}
					@Override
					public void onError(int errorCode, HashMap errorDetails) {
						((MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
					}
				},
				getAppSecret(),
				getLoginEmail(), 
				getFbId());
	}
	
	@Override
	protected void myOnCreateView() {
		super.myOnCreateView();
		
		fieldSubject.setEnabled(false);
		fieldSubject.setFocusableInTouchMode(false);
		fieldSubject.setTextColor(getResources().getColor(R.color.gray_light));
		fieldSubject.setClickable(false);
	}
	
	/**
	 * Writes the subject field straight away, so it needs the fragment's view to exist already.
	 */
	public void setConversation(Conversation _conversation) {
		conversation = _conversation;
		fieldSubject.setText(conversation.getSubject());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (ws_messagesReply != null)
			ws_messagesReply.cancelRequest(getActivity());
	}
	
	@Override
	protected void sendMessage() {
		hideAllErrors();
		
		// Empty content never reaches the service; the content field shows a mandatory-field error
		// instead.
		if (fieldContent.getText().length() > 0)	{
			ws_messagesReply.setMsgId(conversation.getId());
			ws_messagesReply.setContent(fieldContent.getText().toString());
			ws_messagesReply.execute();			
		} else if (fieldContent.getText().length() <= 0)
			showError(fieldContent, errorContent, Utils.getMandatoryError(getActivity(), R.string.message));
	}
}

/*
 * Shows one conversation's subject and messages, loads the messages from a web service, and offers
 * reply and delete actions. A conversation comes in through the fragment arguments in onStart, or
 * from saved state. updateMessageView stores it, sets the subject and runs the messages request.
 * That request's success callback writes the messages back into the conversation and into the
 * adapter. Delete runs a second request and, on success, tells the host activity through
 * InboxDetailsListener, which onAttach requires the activity to implement. Both requests are
 * cancelled in onDestroy.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesConversation;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesDeleteConversation;

public class InboxDetailsFragment extends MyFragment implements View.OnClickListener{

    /**
     * The conversation on screen. It is null until arguments, saved state or updateMessageView
     * supply one, and in dual-pane layouts the reply and delete items stay hidden while it is
     * null.
     */
    private Conversation conversation;

    private TextView fieldSubject;
    private RecyclerView recyclerView;
    private AdapterMessages adapterMessages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WS_MessagesConversation ws_messagesConversation;
    private WS_MessagesDeleteConversation ws_messagesDeleteConversation;

    private Menu menu;
    private InboxDetailsListener inboxDetailsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter gets this fragment as its click listener, and onClick below reads a clicked
        // view's tag as a link string.
        adapterMessages = new AdapterMessages(this);

        // Built once with the credentials from MyFragment and reused by updateMessageView and by
        // pull-to-refresh. Because the result is stored in the conversation, onSaveInstanceState
        // also keeps the loaded messages.
        ws_messagesConversation = new WS_MessagesConversation(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                conversation.setMessages(ws_messagesConversation.getMessages());
                adapterMessages.setMessages(conversation.getMessages());
                adapterMessages.notifyDataSetChanged();
                layoutLoading.setVisibility(View.GONE);
                // swipeRefreshLayout is null until onCreateView has run, so the check guards
                // responses that arrive before the view exists.
                if (swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int errorCode, HashMap errorData) {
                layoutLoading.setVisibility(View.GONE);
                if (swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                ((MyFragmentListener)getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        },getAppSecret(),getLoginEmail(),getFbId());

        // Delete request: on success it shows a toast and then lets the host activity drop the
        // conversation through the listener captured in onAttach.
        ws_messagesDeleteConversation = new WS_MessagesDeleteConversation(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(),getString(R.string.message_deleted_successfully),Toast.LENGTH_LONG).show();
                inboxDetailsListener.onDeleteConversation();
            }

            @Override
            public void onError(int errorCode, HashMap errorData) {
                ((MyFragmentListener)getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        },getAppSecret(),getLoginEmail(),getFbId());

        // Restores the conversation written by onSaveInstanceState. onStart uses it only when the
        // fragment has no arguments.
        if (savedInstanceState!=null)
            conversation = savedInstanceState.getParcelable("conversation");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_details_fragment, container, false);

        // layoutLoading is inherited from MyFragment. It is hidden when the messages request ends,
        // whether it succeeds or fails.
        layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);
        fieldSubject = (TextView) view.findViewById(R.id.inbox_details_field_subject);

        recyclerView = (RecyclerView)view.findViewById(R.id.inbox_details_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapterMessages);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        // A refresh re-runs the request with the message id last set by updateMessageView.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ws_messagesConversation.execute();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("conversation",conversation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement InboxDetailsListener, the cast fails and is
            // rethrown with a message naming the activity.
            inboxDetailsListener = (InboxDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InboxDetailsListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments take priority over saved state, so when arguments exist their conversation is
        // reloaded and its messages are fetched again on every onStart.
        Bundle args = getArguments();
        if (args!=null){
            updateMessageView((Conversation)args.getParcelable("conversation"));
        } else if (conversation!=null){
            updateMessageView(conversation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The requests are created in onCreate, so they are null only if onCreate did not finish.
        if (ws_messagesConversation!=null)
            ws_messagesConversation.cancelRequest(getActivity());

        if (ws_messagesDeleteConversation!=null)
            ws_messagesDeleteConversation.cancelRequest(getActivity());
    }

    /**
     * With null, the stored conversation is cleared and the menu items are hidden, but the subject
     * text keeps its previous value and no request runs.
     */
    public void updateMessageView(Conversation conversation){

        this.conversation = conversation;

        if (this.conversation!=null){
            fieldSubject.setText(conversation.getSubject());
            // The id must be set before execute so the request fetches this conversation's
            // messages.
            ws_messagesConversation.setMsgId(this.conversation.getId());
            ws_messagesConversation.execute();
        }

        updateToolbar();
    }

    private void updateToolbar(){
        // Visibility changes only in dual-pane layouts and only once the menu exists.
        // onCreateOptionsMenu calls this again, so a conversation set before the menu was built is
        // still reflected.
        if (getResources().getBoolean(R.bool.dual_pane) && menu!=null){
            menu.findItem(R.id.action_reply).setVisible(conversation!=null);
            menu.findItem(R.id.action_delete).setVisible(conversation!=null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_inbox_details, menu);
        this.menu=menu;
        updateToolbar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_delete:
                // Deletes the conversation currently shown. The toast and the listener call happen
                // in the callback built in onCreate.
                ws_messagesDeleteConversation.setMsgId(conversation.getId());
                ws_messagesDeleteConversation.execute();
                return true;
            case R.id.action_reply:

                // The action name is two string resources joined together. The conversation
                // travels in a Bundle stored under EXTRA_INTENT.
                Intent intent = new Intent(getString(R.string.app_package)+getString(R.string.ecra_reply_message));

                Bundle bundle = new Bundle();
                bundle.putParcelable("conversation",conversation);
                intent.putExtra(Intent.EXTRA_INTENT,bundle);
                startActivity(intent);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be a String, and an empty string does nothing. If parsing
        // the link or starting the activity throws, a toast shows the web-service error text
        // instead.
        String link = (String)v.getTag();
        if (link.length()>0){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            } catch (Exception e){
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.erro_webservices), Toast.LENGTH_LONG).show();
            }
        }
    }

}

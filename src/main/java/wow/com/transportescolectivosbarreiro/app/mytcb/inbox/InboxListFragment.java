/*
 * Lists the user's conversations from a paged web service in a pull-to-refresh list and reports
 * the tapped one to the host activity through InboxListener. The list is fetched when the view is
 * first created, unless saved state already holds conversations. hasMore decides whether the
 * adapter shows its loading mode or plain data. On layouts that are not smartphones, the first
 * successful load after creation or after a refresh also selects the first conversation. An empty
 * result calls noMessages instead of filling the list. The first-load flag, the selected position
 * and the list all survive recreation.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.RecyclerViewMode;
import wow.com.transportescolectivosbarreiro.components.others.DividerGreen;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_MessagesList;

public class InboxListFragment extends MyFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * While true, the next non-empty load on a non-smartphone layout selects position 0.
     * refreshInbox sets it back to true.
     */
    private Boolean first_time = true;
    private InboxListener inboxListener;
    /**
     * Only written from saved state, then handed to the adapter in onCreateView. Clicks update the
     * adapter's selection, not this field.
     */
    private int currentConversation = 0;
    private AdapterConversations adapterConversations;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<Conversation> conversations;
    private WS_MessagesList ws_messagesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        conversations = new ArrayList<>();

        // Overrides load() so that it runs the list request with no argument, whereas refreshInbox
        // calls execute(true).
        adapterConversations = new AdapterConversations(this){
            @Override
            public void load() {
                ws_messagesList.execute();
            }
        };

        ws_messagesList = new WS_MessagesList(getActivity(),new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // Replaces the whole list with the request's result, and the adapter is given that
                // same list object.
                conversations = ws_messagesList.getConversations();

                if (conversations.size()>0){

                    adapterConversations.setConversations(conversations);
                    // When the server reports more pages, the adapter goes into loading mode;
                    // otherwise it shows data only.
                    adapterConversations.setmMode(ws_messagesList.hasMore()?RecyclerViewMode.MODE_LOADING:RecyclerViewMode.MODE_DATA);
                    adapterConversations.notifyDataSetChanged();

                    // Example: on a tablet's first load, onClickConversation(0) sends
                    // conversations.get(0) to the listener and highlights row 0, then first_time
                    // turns false so later pages do not reselect.
                    if (!getResources().getBoolean(R.bool.is_smartphone) && first_time){
                        onClickConversation(0);
                        first_time = false;
                    }

                    // These are cleared only in the non-empty branch; the empty branch calls
                    // noMessages instead.
                    layoutLoading.setVisibility(View.GONE);
                    if (swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
                else
                    inboxListener.noMessages();
            }

            @Override
            public void onError(int errorCode, HashMap errorData) {
                layoutLoading.setVisibility(View.GONE);
                if (swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                ((MyFragmentListener)getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        },getAppSecret(),getLoginEmail(),getFbId());

        if (savedInstanceState!=null){
            first_time = savedInstanceState.getBoolean("firstTime");
            currentConversation = savedInstanceState.getInt("selected");
            conversations = savedInstanceState.getParcelableArrayList("conversations");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_list_fragment, container, false);

        layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);

        recyclerView = (RecyclerView)view.findViewById(R.id.inbox_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerGreen(getActivity()));
        recyclerView.setAdapter(adapterConversations);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInbox();
            }
        });

        // With no data a fetch starts. Otherwise the adapter is rebuilt from the restored list
        // without a network call; for example, after rotation with 5 conversations and saved
        // selection 2, row 2 is highlighted again.
        if (conversations.size()==0)
            ws_messagesList.execute();
        else {
            adapterConversations.setConversations(conversations);
            adapterConversations.setmMode(ws_messagesList.hasMore()?RecyclerViewMode.MODE_LOADING:RecyclerViewMode.MODE_DATA);
            adapterConversations.setSelected(currentConversation);
            adapterConversations.notifyDataSetChanged();
            layoutLoading.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ws_messagesList!=null)
            ws_messagesList.cancelRequest(getActivity());
    }

    public void refreshInbox(){
        // Resetting the flag makes the refreshed list select its first conversation again on
        // non-smartphone layouts.
        first_time = true;
        ws_messagesList.execute(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            inboxListener = (InboxListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InboxListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("firstTime",first_time);
        // Saves the adapter's selection, which clicks keep current, rather than the
        // currentConversation field.
        outState.putInt("selected",adapterConversations.getSelected());
        outState.putParcelableArrayList("conversations",conversations);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_inbox, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_new_message:

                Intent intent = new Intent(getString(R.string.app_package)+getString(R.string.ecra_new_message));
                startActivity(intent);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The row's tag must turn into an integer string; a non-numeric tag makes Integer.valueOf
        // throw NumberFormatException.
        onClickConversation(Integer.valueOf(view.getTag().toString()));
    }

    private void onClickConversation(int position){
        // Positions outside the list are ignored, so on an empty list even position 0 does
        // nothing.
        if (position>=0 && position<conversations.size()){
            inboxListener.onConversationSelected(conversations.get(position));
            adapterConversations.setSelected(position);
            adapterConversations.notifyDataSetChanged();
        }
    }
}

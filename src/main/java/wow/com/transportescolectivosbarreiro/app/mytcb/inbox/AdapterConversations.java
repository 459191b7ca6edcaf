/*
 * Feeds a RecyclerView with conversation rows. In loading mode it adds one extra trailing row, and
 * binding that row calls the subclass's load(). In dual-pane layouts the row at the selected index
 * is drawn green with white text, and the others get the themed selectable background with gray
 * text. Clicks on every row go to the list fragment, with the row position available from the view
 * tag. Conversations, mode and selection are set from outside, and no method here notifies the
 * RecyclerView of changes.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Conversation;
import wow.com.transportescolectivosbarreiro.common.utils.RecyclerViewMode;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;

public abstract class AdapterConversations extends RecyclerView.Adapter<AdapterConversations.ViewHolder> {

    private InboxListFragment fragment;
    private ArrayList<Conversation> conversations;
    private Drawable read;
    private Drawable unread;
    /**
     * Index of the highlighted conversation; -1 means none.
     */
    private int selected;
    /**
     * Resource id of the theme's selectableItemBackground, used to reset rows that are not
     * selected.
     */
    private int backgroundResource;

    private int mMode;

    public AdapterConversations(InboxListFragment f) {
        fragment = f;
        conversations = new ArrayList<>();

        mMode = RecyclerViewMode.MODE_DATA;

        // From Lollipop on, the theme-aware getDrawable is used; older versions use the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            read = fragment.getResources().getDrawable(R.drawable.message_read, fragment.getActivity().getTheme());
            unread = fragment.getResources().getDrawable(R.drawable.message_unread, fragment.getActivity().getTheme());
        }else{
            read = fragment.getResources().getDrawable(R.drawable.message_read);
            unread = fragment.getResources().getDrawable(R.drawable.message_unread);
        }

        selected = -1;

        int[] attrs = new int[] { R.attr.selectableItemBackground };
        TypedArray a = f.getActivity().obtainStyledAttributes(attrs);
        // Falls back to 0 when the attribute is not defined; the TypedArray is recycled right
        // after reading.
        backgroundResource = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setConversations(ArrayList<Conversation> conversations){
        this.conversations = conversations;
    }

    /**
     * Switching to loading mode adds one to getItemCount; the extra row appears only once the
     * RecyclerView is refreshed.
     */
    public void setmMode(int mode){
        mMode = mode;
    }

    /**
     * Also marks that conversation as read. The index must lie within the list, or get throws.
     */
    public void setSelected(int selected){
        this.selected = selected;
        conversations.get(selected).setStateId(Conversation.STATE_READ);
    }

    public int getSelected(){
        return selected;
    }

    /**
     * Example: 10 conversations in loading mode give 11 items, and only position 10 is the loading
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        // mode 1 appends a loading row at the end of the list
        return mMode == RecyclerViewMode.MODE_LOADING && position == getItemCount() - 1 ? RecyclerViewMode.MODE_LOADING : RecyclerViewMode.MODE_DATA;
    }

    @Override
    public AdapterConversations.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView;

        if(viewType == RecyclerViewMode.MODE_LOADING) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_row_conversation, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(getItemViewType(position) == RecyclerViewMode.MODE_DATA) {
            // The position goes into the tag for the fragment's click handling; the loading row
            // gets -1 instead.
            holder.itemView.setTag(position);
            holder.subject.setText(conversations.get(position).getSubject());
            holder.subject.setCompoundDrawablesWithIntrinsicBounds(conversations.get(position).isUnread() ? unread : read, null, null, null);
            holder.date.setText(conversations.get(position).getDate());
            holder.content.setText(conversations.get(position).getContent());

            // Both branches set the background and colours because holders are recycled, so a row
            // once drawn as selected is reset when rebound. Outside dual pane, neither is touched.
            if(fragment.getResources().getBoolean(R.bool.dual_pane)) {
                if(position == selected){
                    Utils.setViewBackgroundWithoutResettingPadding(holder.back, R.color.green);
                    holder.subject.setTextColor(fragment.getResources().getColor(R.color.white));
                    holder.date.setTextColor(fragment.getResources().getColor(R.color.white));
                    holder.content.setTextColor(fragment.getResources().getColor(R.color.white));
                }else{
                    Utils.setViewBackgroundWithoutResettingPadding(holder.back, backgroundResource);
                    holder.subject.setTextColor(fragment.getResources().getColor(R.color.gray));
                    holder.date.setTextColor(fragment.getResources().getColor(R.color.gray_light));
                    holder.content.setTextColor(fragment.getResources().getColor(R.color.gray));
                }
            }
        }else{
            holder.itemView.setTag(-1);
            // Binding the loading row, which happens when it scrolls into view, is what triggers
            // the next load.
            load();
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout back;
        public TextView subject;
        public TextView date;
        public TextView content;

        public ViewHolder(View view) {
            super(view);

            // Every row, the loading row included, uses the fragment as its click listener.
            view.setOnClickListener(fragment);

            back = view.findViewById(R.id.row_conversation_back);
            subject = view.findViewById(R.id.row_conversation_field_subject);
            date = view.findViewById(R.id.row_conversation_field_date);
            content = view.findViewById(R.id.row_conversation_field_content);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the loading row.
        return conversations.size() + (mMode == RecyclerViewMode.MODE_LOADING ? 1 : 0);
    }


    public abstract void load();
}

/*
 * Turns a list of messages into flat RecyclerView rows: each message becomes one row, followed by
 * one row per attachment. Each row's mode selects one of four layouts, for incoming or outgoing
 * messages and attachments. Attachment rows carry the attachment url as their view tag and message
 * rows an empty tag, and every row sends clicks to the details fragment. setMessages rebuilds the
 * rows without notifying the RecyclerView.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Attachment;
import wow.com.transportescolectivosbarreiro.app.data.Message;

public class AdapterMessages extends RecyclerView.Adapter<AdapterMessages.ViewHolder> {

    private InboxDetailsFragment fragment;
    /**
     * Flattened rows in display order, rebuilt wholesale by setMessages.
     */
    private ArrayList<MyRow> rows;

    /**
     * getItemViewType returns the row's mode directly, so these four values double as RecyclerView
     * view types.
     */
    private final int MODE_IN = 1;
    private final int MODE_OUT = 2;
    private final int MODE_IN_ATTACHMENT = 3;
    private final int MODE_OUT_ATTACHMENT = 4;

    public AdapterMessages(InboxDetailsFragment f) {
        fragment = f;
        rows = new ArrayList<>();
    }

    public void setMessages(ArrayList<Message> messages){
        rows = new ArrayList<>();

        // Example: an incoming message with two attachments yields three rows, MODE_IN followed by
        // two MODE_IN_ATTACHMENT rows. On message rows value1 is the date and value2 the content;
        // on attachment rows value1 is the name and value2 the url.
        for(Message item : messages){
            rows.add(new MyRow(item.getDate(), item.getContent(), item.isIn() ? MODE_IN : MODE_OUT));
            for(Attachment itemAux : item.getAttachments()){
                rows.add(new MyRow(itemAux.getName(), itemAux.getUrl(), item.isIn() ? MODE_IN_ATTACHMENT : MODE_OUT_ATTACHMENT));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getMode();
    }

    @Override
    public  AdapterMessages.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView;

        if(viewType == MODE_IN){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_details_row_message_in, parent, false);
        }else if(viewType == MODE_OUT){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_details_row_message_out, parent, false);
        }else if(viewType == MODE_IN_ATTACHMENT){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_details_row_attachment_in, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_details_row_attachment_out, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(rows.get(position).getMode() == MODE_IN_ATTACHMENT || rows.get(position).getMode() == MODE_OUT_ATTACHMENT) {
            // The tag hands the click listener the attachment url; message rows get an empty
            // string, so the tag is never null.
            holder.itemView.setTag(rows.get(position).getValue2());
        }else{
            holder.itemView.setTag("");
        }

        // The date view shows value1, which on attachment rows is the attachment name.
        holder.date.setText(rows.get(position).getValue1());

        // content is null when the inflated layout has no content view, so only layouts that have
        // one receive value2.
        if(holder.content != null)
            holder.content.setText(rows.get(position).getValue2());
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView content;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(fragment);

            date = view.findViewById(R.id.row_message_field_date);
            content = view.findViewById(R.id.row_message_field_content);
        }
    }

    /**
     * One display row; what its two values mean depends on the mode, as set in setMessages.
     */
    public class MyRow{
        private String value1;
        private String value2;
        private int mode;

        public MyRow(String value1, String value2, int mode){
            this.value1 = value1;
            this.value2 = value2;
            this.mode = mode;
        }

        public String getValue1() {
            return value1;
        }

        public String getValue2() {
            return value2;
        }

        public int getMode() {
            return mode;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}

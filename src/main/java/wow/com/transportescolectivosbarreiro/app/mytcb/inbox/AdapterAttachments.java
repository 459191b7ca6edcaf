/*
 * Backs a list view of attachments; each row shows the image loaded from the attachment's url and
 * a delete button. Pressing delete removes the entry from the very list passed to setAttachments,
 * so the caller sees the removal, and then redraws the list. setAttachments has to be called
 * before the adapter is queried, since getCount reads the list directly.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Attachment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.components.views.SquareImageView;

public class AdapterAttachments extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater mInflater;
    private ArrayList<Attachment> attachments;

    public AdapterAttachments(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference; no change notification is sent here.
     */
    public void setAttachments(ArrayList<Attachment> attachments){
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Attachment getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when none is given, and its holder is stored
        // as the view tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.attachment, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.attachment_picture);
            holder.delete = convertView.findViewById(R.id.attachment_btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if(position < getCount() && position >= 0) {
                // The position is stored as a String tag, and onClick parses it back. It is reset
                // on every bind, before the bitmap that may fail, so a recycled view deletes the
                // row it currently shows.
                holder.delete.setTag(String.valueOf(position));
                holder.delete.setOnClickListener(this);
                holder.image.setImageBitmap(Utils.getBitmap(getItem(position).getUrl()));
            }
        } catch (Exception e) {
            // A failure while loading the bitmap is printed, and the row is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag set in getView is the row index as a String. For example, tag "2" removes the
        // third attachment, and notifyDataSetChanged rebinds the rows so the later tags shift down
        // by one.
        int position = Integer.valueOf((String)view.getTag());

        attachments.remove(position);

        notifyDataSetChanged();
    }

    static class ViewHolder {
        SquareImageView image;
        ImageButton delete;
    }
}

package wow.com.transportescolectivosbarreiro.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose last item is a blank placeholder: it is not counted, so the drop-down
 * leaves it out, and selecting it shows the hint.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    private String hint = "";

    public MyArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == getCount()) {
            ((TextView) view).setText("");
            ((TextView) view).setHint(hint);
        }
        return view;
    }

    @Override
    public int getCount() {
        return Math.max(super.getCount() - 1, 0);
    }
}

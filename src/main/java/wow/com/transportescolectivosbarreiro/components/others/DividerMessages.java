/*
 * A MyDivider that draws the divider_message drawable under each visible RecyclerView row.
 */
package wow.com.transportescolectivosbarreiro.components.others;

import android.content.Context;

import wow.com.transportescolectivosbarreiro.R;

public class DividerMessages extends MyDivider {


    public DividerMessages(Context context) {
        super(context, R.drawable.divider_message);
    }
}

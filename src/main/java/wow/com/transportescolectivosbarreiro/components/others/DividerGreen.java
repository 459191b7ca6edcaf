/*
 * A MyDivider that draws the divider_green drawable under each RecyclerView row.
 */
package wow.com.transportescolectivosbarreiro.components.others;

import android.content.Context;

import wow.com.transportescolectivosbarreiro.R;

public class DividerGreen extends MyDivider {


    public DividerGreen(Context context) {
        super(context, R.drawable.divider_green);
    }
}

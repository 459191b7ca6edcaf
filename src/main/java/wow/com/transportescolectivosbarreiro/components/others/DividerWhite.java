/*
 * A MyDivider that draws the divider_white drawable under each RecyclerView row.
 */
package wow.com.transportescolectivosbarreiro.components.others;

import android.content.Context;

import wow.com.transportescolectivosbarreiro.R;

public class DividerWhite extends MyDivider {


    public DividerWhite(Context context) {
        super(context, R.drawable.divider_white);
    }
}

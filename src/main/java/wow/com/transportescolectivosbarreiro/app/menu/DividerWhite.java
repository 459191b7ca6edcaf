/*
 * A MyDivider fixed to the divider_white drawable, so callers only supply a Context.
 */
package wow.com.transportescolectivosbarreiro.app.menu;

import android.content.Context;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.components.others.MyDivider;

public class DividerWhite extends MyDivider {

    public DividerWhite(Context context) {
        super(context, R.drawable.divider_white);
    }
}

/*
 * Adds status styling to the base bike rows: a bike whose cycle status equals Bike.IN_USE is
 * tinted green with its lock icon hidden, and any other status is tinted orange with the lock
 * shown.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;

public abstract class AdapterMyBikes extends AdapterBikes {

    public AdapterMyBikes(Context context, ArrayList<Bike> bikes) {
        super(context, bikes);
    }

    @Override
    protected void onBindDataViewHolder(DataViewHolder holder, Bike bike, boolean header) {
        super.onBindDataViewHolder(holder, bike, header);
        // One color tints the icon, label and number, so the whole row shows a single state.
        int color = ContextCompat.getColor(context, bike.getCycleStatus().equals(Bike.IN_USE) ? R.color.green : R.color.orange_bikes);
        holder.bike.setColorFilter(color);
        holder.label.setTextColor(color);
        holder.number.setTextColor(color);
        holder.lock.setVisibility(bike.getCycleStatus().equals(Bike.IN_USE) ? View.INVISIBLE : View.VISIBLE);
    }

}

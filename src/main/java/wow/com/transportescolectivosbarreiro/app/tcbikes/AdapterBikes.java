/*
 * Binds a list of Bike objects to RecyclerView rows inflated from row_bike, showing each bike's
 * serial number and passing row taps to the subclass. The adapter keeps the list it was given and
 * reads it on every bind and every click. Subclasses supply onClickBike and may extend
 * onBindDataViewHolder, calling the base version first so the header, divider and number are set.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;

public abstract class AdapterBikes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<Bike> bikes;
    protected Context context;

    /**
     * Receives the bike whose row was tapped; both activities use it to open their bike dialog.
     */
    public abstract void onClickBike(Bike bike);

    public AdapterBikes(Context context, ArrayList<Bike> bikes) {
        this.context = context;
        this.bikes = bikes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bike, parent, false);
        return new AdapterBikes.DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only position 0 is flagged as the header, so the header shows above the first row and
        // its divider is hidden; every later row shows a divider instead.
        onBindDataViewHolder((DataViewHolder) holder, bikes.get(position), position == 0);
    }

    protected void onBindDataViewHolder(DataViewHolder holder, Bike bike, boolean header) {
        holder.header.setVisibility(header ? View.VISIBLE : View.INVISIBLE);
        holder.divider.setVisibility(header ? View.INVISIBLE : View.VISIBLE);
        holder.number.setText(bike.getSerialNumber());
    }

    @Override
    public int getItemCount() {
        return bikes.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {

        public ImageView divider, bike, lock;
        public TextView header, label, number;

        public DataViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            header = view.findViewById(R.id.header);
            bike = view.findViewById(R.id.ic_bike);
            label = view.findViewById(R.id.label_bike);
            number = view.findViewById(R.id.field_number);
            lock = view.findViewById(R.id.ic_lock);
            // The listener is set once per holder and looks the bike up at tap time through
            // getAdapterPosition, so a recycled holder reports the bike now bound to it.
            view.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBike(bikes.get(getAdapterPosition()));
                }
            });
        }
    }

}

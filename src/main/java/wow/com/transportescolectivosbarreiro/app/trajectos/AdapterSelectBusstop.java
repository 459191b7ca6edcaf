/*
 * Shows the names of the stops in the list passed to the constructor. Each row's tag holds its
 * position, and all row clicks go to the SelectBusStop activity, which uses that position to pick
 * the stop from the same list.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;

public class AdapterSelectBusstop extends RecyclerView.Adapter<AdapterSelectBusstop.ViewHolder> {

    private ArrayList<Paragem> paragens;
    private SelectBusStop activity;

    public AdapterSelectBusstop(SelectBusStop activity, ArrayList<Paragem> paragens) {
        this.activity = activity;
        // The list is kept by reference, so entries the caller adds or removes show up after it
        // calls notifyDataSetChanged.
        this.paragens = paragens;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_busstop_row_busstop, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Replace the contents of the view with that element
        holder.itemView.setTag(position);
        holder.name.setText(paragens.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return paragens.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ViewHolder(View v) {

            super(v);
            // All rows share one listener, the activity; the position in the row's tag identifies
            // which stop was tapped.
            v.setOnClickListener(activity);

            name = (TextView) v.findViewById(R.id.row_busstop_field_name);
        }
    }

}

/*
 * Lists routes as rows with a number and a name. Each row's tag holds its adapter position, and
 * all clicks go to the TrajectosDisponiveis activity given in the constructor, so the click
 * handler can map a row back to its route.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Route;

public class AdapterRoutes extends RecyclerView.Adapter<AdapterRoutes.ViewHolder> {

    private ArrayList<Route> routes;
    private TrajectosDisponiveis activity;

    public AdapterRoutes(TrajectosDisponiveis activity) {
        this.activity = activity;
        this.routes = new ArrayList<>();
    }

    /**
     * Stores the caller's list by reference without copying it and without notifying, so the
     * caller has to call notifyDataSetChanged afterwards.
     */
    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trajectos_row_route, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Replace the contents of the view with that element
        holder.itemView.setTag(position);
        holder.number.setText(String.valueOf(routes.get(position).getNumber()));
        holder.name.setText(routes.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView number;
        public TextView name;

        public ViewHolder(View v) {

            super(v);
            // Every row shares one click listener, the activity; the position in the row's tag is
            // what tells the rows apart.
            v.setOnClickListener(activity);

            number = (TextView) v.findViewById(R.id.row_route_field_number);
            name = (TextView) v.findViewById(R.id.row_route_field_name);
        }
    }

}

/*
 * Shows one route as a list: the first row is a header with the route number and a shortened route
 * name, and every later row is one stop name. setRouteParagens rebuilds the item list from a route
 * and its stops, getItemViewType picks the header layout for row 0 and the stop layout otherwise,
 * and onBindViewHolder fills whichever fields the inflated row has. The adapter does not call
 * notifyDataSetChanged itself, so after setRouteParagens the caller has to notify for the list to
 * redraw.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.data.Route;

public class AdapterParagens extends RecyclerView.Adapter<AdapterParagens.ViewHolder> {

    /**
     * Row data for both row kinds: a route number and name for the header, or -1 and a stop name
     * for each stop.
     */
    private ArrayList<Item> items;

    // view types
    private final static int ITEM_BUSSTOP = 0;
    private final static int ITEM_HEADER = 4;

    private int mMode = 0;

    public AdapterParagens() {
        this.items = new ArrayList<>();
    }

    public void setRouteParagens(Route route, ArrayList<Paragem> paragens) {

        // guardar os items
        items.clear();

        // retirar o prefixo do nome da rota
        String name = route.getName();
        // Keeps only the text after the first " - "; for "X - Y", indexOf returns 1, pos becomes 4
        // and the name shown is "Y". A name without the separator is kept whole.
        if (name.contains(" - ")) {
            int pos = name.indexOf(" - ") + 3;
            name = name.substring(pos);
        }

        // adicionar o header
        items.add(new Item(route.getNumber(), name));

        // adicionar as paragens
        for (Paragem paragem : paragens) {

            // adicionar o item
            items.add(new Item(-1, paragem.getName()));
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Row 0 is always the header because setRouteParagens adds it first; every other position
        // is a stop.
        if (position == 0) {
            return ITEM_HEADER;
        }

        return ITEM_BUSSTOP;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v;
        if (viewType == ITEM_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trajectos_diagram_row_header, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trajectos_diagram_row_busstop, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Replace the contents of the view with that element
        holder.itemView.setTag(position);
        // Only layouts that contain row_bustop_field_number give a non-null number view, so rows
        // without it show just the name.
        if (holder.number != null) {
            holder.number.setText(String.valueOf(items.get(position).getId()));
        }
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;

        public ViewHolder(View v) {

            super(v);

            number = (TextView) v.findViewById(R.id.row_bustop_field_number);
            name = (TextView) v.findViewById(R.id.row_bustop_field_name);
        }
    }
}

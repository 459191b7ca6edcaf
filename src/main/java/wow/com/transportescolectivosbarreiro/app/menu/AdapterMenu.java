/*
 * A RecyclerView adapter for the navigation menu rows. updateMenu rebuilds a fixed list of
 * MenuItem ids in display order, adds ids 6 and 7 only when vehicle options are enabled, and marks
 * the item whose id equals idSelected. Every row forwards clicks to the Home activity, and each
 * row's tag carries its menu id. The selected row is instead tagged -1 and drawn gray on white_a,
 * while the others get the theme's selectable background with white text and icon. Neither
 * updateMenu nor setSelected calls a notify method, so the caller must refresh the list.
 */
package wow.com.transportescolectivosbarreiro.app.menu;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.MenuItem;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.ViewHolder> {

    private Home activity;
    private int backgroundResource;
    private ArrayList<MenuItem> items;
    private int idSelected;

    public AdapterMenu(Home activity, boolean showVehicleOptions, int idSelected) {
        this.activity = activity;

        // Resolves the theme's selectableItemBackground to a resource id, defaulting to 0 if
        // absent. recycle releases the TypedArray once the id is read.
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                R.attr.selectableItemBackground
        });

        backgroundResource = a.getResourceId(0, 0);
        a.recycle();

        updateMenu(showVehicleOptions, idSelected);
    }

    /**
     * Display order is not id order. For example, stops (id 2) precedes schedules (id 1), and trip
     * planner (id 10) sits after routes (id 3).
     */
    public void updateMenu(boolean showVehicleOptions, int idSelected) {
        items = new ArrayList<>();
        items.add(new MenuItem(0, R.drawable.ic_menu_temporeal, R.string.menu_real_time));
        items.add(new MenuItem(2, R.drawable.ic_menu_paragens, R.string.menu_stops));
        items.add(new MenuItem(1, R.drawable.ic_menu_horarios, R.string.menu_schedules));
        items.add(new MenuItem(3, R.drawable.ic_menu_trajectos, R.string.menu_routes));
        items.add(new MenuItem(10, R.drawable.ic_menu_trajectos, R.string.menu_trip_planer));
        items.add(new MenuItem(4, R.drawable.ic_menu_tarifarios, R.string.menu_tickets));

        if (showVehicleOptions) {
            items.add(new MenuItem(6, R.drawable.ic_menu_mybus, R.string.menu_mybus));
            items.add(new MenuItem(7, R.drawable.ic_menu_smart, R.string.menu_smartbarreiro));
        }

        items.add(new MenuItem(8, R.drawable.ic_menu_tcbikes, R.string.menu_tcbikes));
        items.add(new MenuItem(9, R.drawable.ic_menu_contactos, R.string.menu_contacts));
        items.add(new MenuItem(11, R.drawable.ic_menu_policy, R.string.menu_policy));
        items.add(new MenuItem(5, R.drawable.ic_menu_mytcb, R.string.menu_mytcb));

        // The id is stored even when no item matches; in that case no row is marked selected.
        this.idSelected = idSelected;
        for (MenuItem item : items) {
            if (item.getId() == idSelected) {
                item.setSelected(true);
                break;
            }
        }
    }

    public void setSelected(int id) {
        idSelected = id;

        // Unlike updateMenu, this clears every other item's flag, so at most one item stays
        // selected.
        for (MenuItem item : items) {
            item.setSelected(item.getId() == id);
        }
    }

    public int getIdSelected() {
        return idSelected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout back;
        public ImageView icon;
        public TextView label;

        public ViewHolder(View view) {
            super(view);

            // Home is passed as the listener, so it implements View.OnClickListener and reads the
            // row's tag to learn which item was pressed.
            view.setOnClickListener(activity);
            back = (LinearLayout) view.findViewById(R.id.row_menu_back);
            icon = (ImageView) view.findViewById(R.id.row_menu_icon);
            label = (TextView) view.findViewById(R.id.row_menu_label);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_row_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.icon.setImageResource(items.get(position).getIcon());
        holder.label.setText(items.get(position).getLabel());

        if (items.get(position).isSelected()) {
            Utils.setViewBackgroundWithoutResettingPadding(holder.back ,R.color.white_a);
            holder.label.setTextColor(activity.getResources().getColor(R.color.gray));
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.gray));
            // Tag -1 marks the current row so the click handler can tell it apart from real menu
            // ids.
            holder.itemView.setTag(-1);
        } else {
            Utils.setViewBackgroundWithoutResettingPadding(holder.back, backgroundResource);
            holder.label.setTextColor(activity.getResources().getColor(R.color.white));
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.white));
            // The menu id as tag; the fixed ids in updateMenu are all non-negative, so they never
            // collide with -1.
            holder.itemView.setTag(items.get(position).getId());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

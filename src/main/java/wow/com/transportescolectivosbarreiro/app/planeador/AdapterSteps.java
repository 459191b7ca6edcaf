/*
 * Lists a planned route as rows: one row for each RouteSection, followed by one extra arrival row,
 * so the item count is the number of sections plus one. onBindViewHolder fills section rows with
 * the icon, step number, departure time, waiting time and description. It fills the final row with
 * the last section's arrival time and the end address. Tapping a row resolves a map coordinate
 * from the same sections list and passes it to onClickSection, which a subclass must supply.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.RouteSection;

public abstract class AdapterSteps extends RecyclerView.Adapter<AdapterSteps.ViewHolder>{
    /**
     * Class used to hold the view's objects of a row of the routes list
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public FrameLayout blueLine;
        public TextView fieldLineIcon;

        public LinearLayout layoutStep;
        public TextView fieldStep;

        public LinearLayout layoutDepartureTime;
        public TextView labelDepartureTime;
        public TextView fieldDepartureTime;

        public LinearLayout layoutWaitingTime;
        public TextView fieldWaitingTime;

        public TextView fieldAddress;
        public TextView fieldDescription;

        public ViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);

            blueLine = (FrameLayout) itemView.findViewById(R.id.blue_line);
            fieldLineIcon = (TextView) itemView.findViewById(R.id.field_line_icon);

            layoutStep = (LinearLayout) itemView.findViewById(R.id.layout_step);
            fieldStep = (TextView) itemView.findViewById(R.id.field_step);

            layoutDepartureTime = (LinearLayout) itemView.findViewById(R.id.layout_departure_time);
            labelDepartureTime = (TextView) itemView.findViewById(R.id.label_departure_time);
            fieldDepartureTime = (TextView) itemView.findViewById(R.id.field_departure_time);

            layoutWaitingTime = (LinearLayout) itemView.findViewById(R.id.layout_waiting_time);
            fieldWaitingTime = (TextView) itemView.findViewById(R.id.field_waiting_time);

            fieldAddress = (TextView) itemView.findViewById(R.id.field_address);
            fieldDescription = (TextView) itemView.findViewById(R.id.field_description);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions below sections.size() map to a section and report its first
                    // coordinate. The arrival row has no section of its own, so it reports the
                    // last coordinate of the section before it: with 3 sections, tapping position
                    // 3 yields the final point of sections.get(2).
                    int position = getAdapterPosition();
                    LatLng coord;
                    if (position < sections.size())
                        coord = sections.get(position).getCoordinates().get(0);
                    else
                        coord = sections.get(position - 1).getCoordinates().get(sections.get(position - 1).getCoordinates().size() - 1);
                    onClickSection(coord);
                }
            });
        }
    }

    protected Context context;
    /**
     * Assigned by reference, not copied; getItemCount, binding and the click handler all read it,
     * so a change to the list must be followed by a notify call on the adapter.
     */
    private ArrayList<RouteSection> sections;
    /**
     * Shown as plain text only: start on the first row, end on the arrival row.
     */
    private String start, end;
    private SimpleDateFormat sdf;

    public AdapterSteps(Context context, ArrayList<RouteSection> sections, String start, String end) {
        this.context = context;
        this.sections = sections;
        this.start = start;
        this.end = end;
        // 24-hour hour:minute pattern, used for both the departure and the arrival times.
        sdf = new SimpleDateFormat("HH:mm");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_step, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the visibility of the views they change, because a recycled holder
        // keeps whatever state its previous row left.
        if (position < sections.size()) {
            holder.icon.setVisibility(View.VISIBLE);
            // Pedestrian sections get the walking icon, TCB sections the TCB icon, and any other
            // operator id the generic icon.
            holder.icon.setImageResource(sections.get(position).getOperator().getId() == Operator.ROUTE_PEDESTRIAN ?
                    R.drawable.ic_walking :
                    (sections.get(position).getOperator().getId() == Operator.ROUTE_TCB ? R.drawable.ic_tcb :
                            R.drawable.ic_others));

            holder.blueLine.setVisibility(View.VISIBLE);
            // Only the first section shows the start marker and label; later sections use the stop
            // marker and clear any text left by a recycled start row.
            if (position == 0) {
                holder.fieldLineIcon.setBackgroundResource(R.drawable.shape_start);
                holder.fieldLineIcon.setText(R.string.start);
            } else {
                holder.fieldLineIcon.setBackgroundResource(R.drawable.ic_paragem);
                holder.fieldLineIcon.setText("");
            }

            holder.layoutStep.setVisibility(View.VISIBLE);
            // Step numbers are 1-based: position 0 shows 1.
            holder.fieldStep.setText(String.valueOf(position + 1));

            holder.labelDepartureTime.setText(R.string.departure_time);
            holder.fieldDepartureTime.setText(sdf.format(sections.get(position).getBeginDateTime().getTime()));

            // An empty waiting-time string hides the whole waiting row instead of showing a blank
            // value.
            if (sections.get(position).getWaitingTime().length() > 0) {
                holder.layoutWaitingTime.setVisibility(View.VISIBLE);
                holder.fieldWaitingTime.setText(sections.get(position).getWaitingTime());
            } else
                holder.layoutWaitingTime.setVisibility(View.GONE);

            // Set on every section row, but the visibility rule at the end of this method hides it
            // except at position 0.
            holder.fieldAddress.setText(start);
            holder.fieldDescription.setVisibility(sections.get(position).getDescription().length() > 0 ? View.VISIBLE : View.GONE);
            holder.fieldDescription.setText(sections.get(position).getDescription());
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the arrival row.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(R.drawable.ic_tcb);

            holder.blueLine.setVisibility(View.GONE);
            holder.fieldLineIcon.setBackgroundResource(R.drawable.shape_end);
            holder.fieldLineIcon.setText(R.string.end);

            holder.layoutStep.setVisibility(View.GONE);

            holder.labelDepartureTime.setText(R.string.arrival_time);
            // The arrival row has no section of its own, so its time is the end time of the last
            // section, at position - 1.
            holder.fieldDepartureTime.setText(sdf.format(sections.get(position - 1).getEndDateTime().getTime()));

            holder.layoutWaitingTime.setVisibility(View.GONE);

            holder.fieldAddress.setText(end);
            holder.fieldDescription.setVisibility(View.GONE);
        }

        // The address is visible only on the first row and on the arrival row, whose position
        // equals sections.size(); with 3 sections, rows 0 and 3 show it and rows 1 and 2 hide it.
        holder.fieldAddress.setVisibility(position == 0 || position == sections.size() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The extra row is the arrival row bound in the else branch of onBindViewHolder.
        return sections.size() + 1;
    }

    /**
     * Called when a section is clicked
     * @param coord the coordinate of the selected section
     */
    public abstract void onClickSection(LatLng coord);
}

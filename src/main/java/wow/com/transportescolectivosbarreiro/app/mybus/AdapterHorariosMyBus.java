/*
 * Reuses the stop timetable adapter but inflates the My Bus row layout. Every row tap goes to the
 * owning MyBusDetails, which reads a position from the row's tag.
 */
package wow.com.transportescolectivosbarreiro.app.mybus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.paragens.AdapterHorarios;

public class AdapterHorariosMyBus extends AdapterHorarios {

    private MyBusDetails activity;

    public AdapterHorariosMyBus(MyBusDetails activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bus_row_horario, parent, false);
        ViewHolder viewHolder = new AdapterHorarios.ViewHolder(v);

        // The activity, not the adapter, handles clicks, so MyBusDetails.onClick decides whether
        // the add dialog may open.
        v.setOnClickListener(activity);

        return viewHolder;
    }
}

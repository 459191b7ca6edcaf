/*
 * Shows a stop's timetable as a list: each row gets the departure time, line number and route
 * description, and rows whose departure is already past are greyed out with the marker shape
 * hidden. The list is supplied by the caller, which must notify the adapter after setting it.
 */
package wow.com.transportescolectivosbarreiro.app.paragens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Horario;

public class AdapterHorarios extends RecyclerView.Adapter<AdapterHorarios.ViewHolder>  {
	private Context context;
	private ArrayList<Horario> horarios;
	private Calendar now;
	private SimpleDateFormat sdf;
	

	public AdapterHorarios(Context _context) {
		super();
		context = _context;
		horarios = new ArrayList<Horario>();
		// Formats as 24-hour hour and minute in the locale named by a string resource, so a
		// departure at 7:05 pm reads 19:05.
		sdf = new SimpleDateFormat("HH:mm", new Locale(context.getString(R.string.locale)));
	}
	
	
	public void setHorarios(final ArrayList<Horario> _horarios) {
		// Keeps the caller's list object itself and does not notify; ParagemDetails calls
		// notifyDataSetChanged right after.
		horarios = _horarios;
	}

	
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.paragem_details_row_horario, parent, false);
		return new ViewHolder(v);
	}

	@Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.hour.setText(sdf.format(horarios.get(position).getHoraSaida().getTime()));
		holder.number.setText(String.valueOf(horarios.get(position).getCarreiraNum()));
		holder.name.setText(horarios.get(position).getRotaDesc());
		
		// Taken again on each bind, so a row scrolled back into view reflects the current time
		// rather than the time the adapter was built.
		now = new GregorianCalendar();
		
		// Only strictly earlier than now counts as past; a departure equal to the current
		// millisecond still shows as upcoming.
		if (horarios.get(position).getHoraSaida().getTimeInMillis() < now.getTimeInMillis()) {
			holder.shape.setVisibility(View.INVISIBLE);
			holder.hour.setTextColor(context.getResources().getColor(R.color.gray_light));
			holder.name.setTextColor(context.getResources().getColor(R.color.gray_light));
		} else {
			holder.shape.setVisibility(View.VISIBLE);
			holder.hour.setTextColor(context.getResources().getColor(R.color.orange));
			holder.name.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
		holder.itemView.setTag(position);
    }

	@Override
    public int getItemCount() {
        return horarios.size();
    }
    
    
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView name,
						 hour,
						 number;
		public ImageView shape;
		
		
		public ViewHolder(View v) {
	    	super(v);
			name = (TextView) v.findViewById(R.id.row_horario_field_name);
			number = (TextView) v.findViewById(R.id.row_horario_field_number);
			shape = (ImageView) v.findViewById(R.id.row_horario_shape);
			hour = (TextView) v.findViewById(R.id.row_horario_field_hour);
	    }
	}
}

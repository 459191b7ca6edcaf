/*
 * Feeds an ExpandableListView with a timetable: each group is one TipoRota and each child one Hora
 * of that group, whose minutes are laid out as small inflated views inside a FlowLayout. The route
 * number and date are fixed at construction and shown in every group header. Both row kinds
 * recycle views through holders stored as view tags. Both view methods check positions against the
 * current list sizes and print any exception instead of letting it escape, so a failed bind
 * returns the recycled row with its previous content.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Hora;
import wow.com.transportescolectivosbarreiro.app.data.Minuto;
import wow.com.transportescolectivosbarreiro.app.data.TipoRota;
import wow.com.transportescolectivosbarreiro.components.views.FlowLayout;

public class AdapterHorario extends BaseExpandableListAdapter {
	private ArrayList<TipoRota> rotas;
	private Context context;
	private LayoutInflater mInflater;
	private String routeNumber;
	private long date;

	/**
	 * The date is epoch milliseconds and is only formatted in the group headers.
	 */
	public AdapterHorario(Context context, String routeNumber, long date) {
		this.context = context;
		this.rotas = new ArrayList<>();
		this.mInflater = LayoutInflater.from(context);
		this.routeNumber = routeNumber;
		this.date = date;
	}

	/**
	 * Replaces the list reference without notifying observers, so the caller must set the adapter
	 * or call notifyDataSetChanged afterwards, as the timetable fragment does.
	 */
	public void setRotas(ArrayList<TipoRota> rotas) {
		this.rotas = rotas;
	}

	@Override
	public Hora getChild(int groupPosition, int childPosition) {
		return rotas.get(groupPosition).getHoras().get(childPosition);
	}

	/**
	 * Child and group ids are all 0, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag. A new row is inflated without
		// a parent and gets a fresh holder.
		if(convertView == null) {
			view = mInflater.inflate(R.layout.horarios_row_horario, null);
			holder = new ViewHolder();
			holder.hour = (TextView) view.findViewById(R.id.row_horario_field_hour);
			holder.minutes = (FlowLayout) view.findViewById(R.id.row_horario_flow_layout);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		try {
			// Guards against positions beyond the current data, where getChild would throw
			// IndexOutOfBoundsException.
			if(groupPosition < getGroupCount() && childPosition < getChildrenCount(groupPosition)) {
				holder.hour.setText(getChild(groupPosition, childPosition).getHora() + ":");
				// Clears the minute views left by an earlier binding of a recycled row; without
				// this, minutes of different hours would pile up in the same FlowLayout.
				holder.minutes.removeAllViews();
				// Holds the last inflated minute after the loop so its separator can be hidden. It
				// stays null for an hour with no minutes.
				View minuteView = null;
				for(Minuto minuto : getChild(groupPosition, childPosition).getMinutos()) {
					// Each minute gets a freshly inflated view. The minute text is dark green when
					// the Minuto has a non-empty start text and orange otherwise.
					minuteView = mInflater.inflate(R.layout.horarios_row_minute, null);

					((TextView) minuteView.findViewById(R.id.row_minute_field_start)).setText(minuto.getInicio());
					((TextView) minuteView.findViewById(R.id.row_minute_field_minute)).setText(minuto.getMinutos());
					((TextView) minuteView.findViewById(R.id.row_minute_field_minute)).setTextColor(context.getResources().getColor(minuto.getInicio().length() > 0 ? R.color.dark_green : R.color.orange));
					((TextView) minuteView.findViewById(R.id.row_minute_field_end)).setText(minuto.getFim());

					holder.minutes.addView(minuteView);
				}
				// Hide the separator after the last minute
				if(minuteView != null) {
					minuteView.findViewById(R.id.row_minute_separator).setVisibility(View.GONE);
				}
			}
		} catch(Exception ex) {
			// A binding failure is only printed, and the row is still returned.
			ex.printStackTrace();
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return rotas.get(groupPosition).getHoras().size();
	}

	@Override
	public TipoRota getGroup(int groupPosition) {
		return rotas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return rotas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup holder;
		try {
			// The route number and date are the same in every header, so they are set only when
			// the header is inflated, and a recycled header keeps them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.horarios_row_header, parent, false);
				holder = new ViewHolderGroup();
				holder.number = (TextView) convertView.findViewById(R.id.row_horario_header_field_number);
				holder.number.setText(this.routeNumber);
				holder.type = (TextView) convertView.findViewById(R.id.row_horario_header_field_type);
				holder.icon = (ImageView) convertView.findViewById(R.id.row_horario_header_icon);
				holder.route = (TextView) convertView.findViewById(R.id.row_horario_header_field_route);
				holder.date = (TextView) convertView.findViewById(R.id.row_horario_header_field_date);

				// The pattern comes from a string resource. SimpleDateFormat uses the default
				// locale and the calendar uses the default time zone.
				SimpleDateFormat formater = new SimpleDateFormat(context.getString(R.string.format_time_date));
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis(this.date);
				holder.date.setText(formater.format(c.getTime()));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderGroup) convertView.getTag();
			}
			// Per-group fields are rebound on every call because a recycled header may have shown
			// another group.
			if (groupPosition < getGroupCount() && holder != null) {
				holder.type.setText(getGroup(groupPosition).getName(this.context));
				holder.route.setText(getGroup(groupPosition).getRoute());
				// An empty route string sets the field to GONE so it takes no space.
				holder.route.setVisibility(getGroup(groupPosition).getRoute().length() > 0 ? View.VISIBLE : View.GONE);
				holder.icon.setImageResource(getGroup(groupPosition).getIcon());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holders cache the view lookups of recycled header and hour rows.
	 */
	static class ViewHolderGroup {
		TextView number;
		TextView type;
		ImageView icon;
		TextView route;
		TextView date;
	}
	static class ViewHolder {
		TextView hour;
		FlowLayout minutes;
	}
}

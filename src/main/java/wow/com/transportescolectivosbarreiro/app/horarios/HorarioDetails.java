/*
 * Activity showing a career's timetable for a date and, on dual-pane layouts, a map of one route
 * plus a route picker. The career and date arrive in a Bundle stored under Intent.EXTRA_INTENT.
 * They are handed to the timetable fragment only on a fresh start, because the fragment saves and
 * restores its own state. As a RouteListener it receives route choices from the fragment and from
 * its own picker dialog and forwards them to the map. The chosen index survives recreation under
 * the "route" key.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.app.trajectos.ParagensListener;
import wow.com.transportescolectivosbarreiro.app.trajectos.RouteListener;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class HorarioDetails extends MainActivity implements ParagensListener, RouteListener {
	// ATRIBUTOS
	private Career career;
	private long date;

	private HorarioDetailsHorarioFragment horarioDetailsHorarioFragment;

	// DUAL PANE
	private HorarioDetailsMapFragment horarioDetailsMapFragment;
	private TextView fieldRoute;
	private LinearLayout layoutRoute;
	private AlertDialog dialogPickRoute;
	/**
	 * Index into career.getRoutes() of the route shown on the map. It is 0 unless restored or
	 * picked.
	 */
	private int currentRoute;

	// METODOS
	@Override
	public void onGetParagens(ArrayList<Paragem> paragens) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.horarios_details);

		// Set tool bar
		setToolBar(true);

		// Current position
		currentRoute = 0;

		// Get data from intent
		Intent intent = getIntent();
		if(intent != null) {
			// When the intent or the bundle is absent, career stays null and date stays 0, and
			// both are still passed to the fragment.
			Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);
			if(data != null) {
				career = data.getParcelable("career");
				date = data.getLong("date");
			}
		}

		horarioDetailsHorarioFragment = (HorarioDetailsHorarioFragment) getSupportFragmentManager().findFragmentById(R.id.horario_details_horario_fragment);
		// On recreation the fragment restores career, date and timetable itself, so calling
		// setCareerDate again here would restart its requests.
		if(savedInstanceState == null) {
			horarioDetailsHorarioFragment.setCareerDate(career, date);
		}

		// Check if is dual pane
		if(getResources().getBoolean(R.bool.dual_pane)) {
			layoutRoute = (LinearLayout) findViewById(R.id.dhorarios_details_btn_route);
			fieldRoute = (TextView) findViewById(R.id.dhorarios_details_field_route);
			horarioDetailsMapFragment = (HorarioDetailsMapFragment) getSupportFragmentManager().findFragmentById(R.id.trajecto_details_map_fragment);
			if(savedInstanceState != null) {
				currentRoute = savedInstanceState.getInt("route");
			}

			// The map and route label are set only when the career has at least one route. On a
			// fresh start the map also receives the route id, while the label is set in both
			// cases.
			if(career != null && career.getRoutes().size() > 0) {
				if(savedInstanceState == null) {
					horarioDetailsMapFragment.setIdRoute(career.getRoutes().get(currentRoute).getId(), false);
				}
				fieldRoute.setText(career.getRoutes().get(currentRoute).getName());
				layoutRoute.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("route", currentRoute);
	}
	@Override
	public void onSelectRoute(Route route) {
		if(getResources().getBoolean(R.bool.dual_pane) && horarioDetailsMapFragment != null) {
			horarioDetailsMapFragment.setIdRoute(route.getId(), true);
			fieldRoute.setText(route.getName());
			layoutRoute.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The dialog is built once from the route names and then reused. Picking item i stores i as
	 * currentRoute and shows that route through onSelectRoute.
	 */
	public void onClickPickRoute(View v) {
		if(dialogPickRoute == null) {
			String list[] = new String[career.getRoutes().size()];
			for(int i = 0; i < career.getRoutes().size(); i++) {
				list[i] = career.getRoutes().get(i).getName();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_one);
			builder.setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					currentRoute = i;
					onSelectRoute(career.getRoutes().get(currentRoute));
					dialogPickRoute.dismiss();
				}
			});
			dialogPickRoute = builder.create();
		}

		dialogPickRoute.show();
	}
}

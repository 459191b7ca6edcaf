/*
 * Loads and shows one career's timetable for a date. setCareerDate starts a request for the
 * career's routes; on success the routes are grouped into TipoRota entries by type. The routes are
 * then walked one at a time: each WS_GetHorarioRota success stores hours in the matching group and
 * calls getHorarioRoute for the next index. Once the index passes the last route, diplayHorarios
 * sorts, drops empty groups and binds AdapterHorario. currentRoute is shared by this chain and
 * saved with career, date and groups, so a recreated fragment either restarts the chain or just
 * displays the result.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Hora;
import wow.com.transportescolectivosbarreiro.app.data.Minuto;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.app.data.TipoRota;
import wow.com.transportescolectivosbarreiro.app.trajectos.RouteListener;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetHorarioRota;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetRotaCarreira2;

public class HorarioDetailsHorarioFragment extends MyFragment {
	// CONSTANTES
	public static final int CIRCULACAO = 3;
	public static final int DESTINO = 2;
	public static final int ORIGEM = 1;

	// ATRIBUTOS
	private Career career;
	private int currentRoute;
	private long date;
	private ArrayList<TipoRota> tiposRota;
	private RouteListener routeListener;
	/**
	 * One instance serves every route in the chain. getHorarioRoute sets its route and hours list
	 * before each execute.
	 */
	private WS_GetHorarioRota ws_getHorarioRota;
	private WS_GetRotaCarreira2 ws_getRotaCarreira2;

	// LAYOUT COMPONENTS
	private ExpandableListView listView;
	private AdapterHorario adapterHorario;

	// METODOS
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tiposRota = new ArrayList<>();

		// Check if is smartphone
		if(getResources().getBoolean(R.bool.is_smartphone)) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.horarios_details_horario, container, false);
		layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);
		layoutNoResults = (FrameLayout) view.findViewById(R.id.layout_no_results);

		// Views
		listView = (ExpandableListView) view.findViewById(R.id.horario_list);

		// Dados
		if(savedInstanceState != null) {
			// An index still inside the route list means the chain had not finished, so
			// getHorarios restarts it from the routes request. Otherwise the saved groups are
			// shown directly.
			this.career = savedInstanceState.getParcelable("career");
			this.date = savedInstanceState.getLong("date");
			this.tiposRota = savedInstanceState.getParcelableArrayList("horarios");
			this.currentRoute = savedInstanceState.getInt("route");

			if(this.currentRoute < this.career.getRoutes().size()) {
				getHorarios();
			} else {
				diplayHorarios();
			}
		}

		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The hosting activity must implement RouteListener, or attaching fails with a
			// ClassCastException naming the activity.
			routeListener = (RouteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RouteListener");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(ws_getHorarioRota != null) {
			ws_getHorarioRota.cancelRequest(getActivity());
		}
		if(ws_getRotaCarreira2 != null) {
			ws_getRotaCarreira2.cancelRequest(getActivity());
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("career", this.career);
		outState.putLong("date", this.date);
		outState.putParcelableArrayList("horarios", this.tiposRota);
		outState.putInt("route", this.currentRoute);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_horario, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_routes:
				// The picker is built once. Choosing a route opens the route details screen
				// through an action built from two string resources, with the Route placed in a
				// Bundle under Intent.EXTRA_INTENT.
				if(this.dialogPickPhoto == null) {
					// Sorting by name happens before the names are copied, so dialog index which
					// matches career.getRoutes().get(which) as long as that list keeps its order.
					Collections.sort(this.career.getRoutes(), new Comparator<Route>() {
						@Override
						public int compare(Route r1, Route r2) {
							return r1.getName().compareTo(r2.getName());
						}
					});

					String[] list = new String[this.career.getRoutes().size()];
					for(int i = 0; i < this.career.getRoutes().size(); i++) {
						list[i] = this.career.getRoutes().get(i).getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.select_one);
					builder.setItems(list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Instanciar actividade
							Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_trajecto_details));

							// Instanciar dados para actividade
							Bundle bundle = new Bundle();
							bundle.putParcelable("route", career.getRoutes().get(which));
							intent.putExtra(Intent.EXTRA_INTENT, bundle);

							// Ir para actividade
							startActivity(intent);

							dialogPickPhoto.dismiss();
						}
					});
					this.dialogPickPhoto = builder.create();
				}
				this.dialogPickPhoto.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called by the activity on a fresh start. The callbacks it triggers later use the list and
	 * loading views created in onCreateView.
	 */
	public void setCareerDate(Career career, long date) {
		this.career = career;
		this.date = date;
		getHorarios();
	}
	private void getHorarios() {
		// Webservice horario
		ws_getHorarioRota = new WS_GetHorarioRota(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess() {
				// Only the first group whose type matches the route just fetched receives the
				// returned hours; then the chain moves to the next index.
				for(TipoRota rota : tiposRota) {
					if(rota.getTipo() == career.getRoutes().get(currentRoute).getTipoRotaId()) {
						rota.setHoras(ws_getHorarioRota.getHoras());
						break;
					}
				}
				getHorarioRoute(currentRoute + 1);
			}

			@Override
			public void onError(int returnCode, HashMap errors) {
				// The chain stops: the loading layer gives way to the error.
				layoutLoading.setVisibility(View.GONE);
				((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
			}
		}, this.date);

		// Webservice rota
		ws_getRotaCarreira2 = new WS_GetRotaCarreira2(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess() {
				// Rebuilds the groups from scratch, so a restarted chain keeps no earlier hours.
				tiposRota = new ArrayList<>();

				for(Route route : career.getRoutes()) {
					addTipoRota(route);
				}

				// The first route is reported to the activity before the hour requests begin. With
				// no routes, the no-results layer replaces the loading one.
				if(career.getRoutes().size() > 0) {
					routeListener.onSelectRoute(career.getRoutes().get(0));
					getHorarioRoute(0);
				} else {
					layoutNoResults.setVisibility(View.VISIBLE);
					layoutLoading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int returnCode, HashMap errors) {
				// The chain stops: the loading layer gives way to the error.
				layoutLoading.setVisibility(View.GONE);
				((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
			}
		}, this.career);
		// Get rotas
		ws_getRotaCarreira2.execute();
	}
	/**
	 * Linear search for a group with this route's type. i stops at the match or at the list size,
	 * in which case a new group is appended and i then points at it. For example, types 1, 2, 1
	 * give groups [1, 2], with the third route reusing index 0. Only a standard route sets its
	 * group's route label.
	 */
	private void addTipoRota(Route route) {
		int i = 0;
		// Find tipo
		while(i < this.tiposRota.size() && this.tiposRota.get(i).getTipo() != route.getTipoRotaId()) {
			i++;
		}

		// Add if isn't in list
		if(i == this.tiposRota.size()) {
			this.tiposRota.add(new TipoRota(route.getTipoRotaId()));
		}

		if(route.isStandard()) {
			this.tiposRota.get(i).setRoute(route.getName());
		}
	}
	private void getHorarioRoute(int currentRoute) {
		this.currentRoute = currentRoute;

		// An index equal to the route count ends the chain. For three routes, calls with 0, 1 and
		// 2 each execute one request, and the call with 3 displays the result.
		if(this.currentRoute < this.career.getRoutes().size()) {
			this.ws_getHorarioRota.setRoute(this.career.getRoutes().get(this.currentRoute));
			// Hands the matching group's current hours list to the request. The loop has no break,
			// so with several matches the last one wins.
			for(TipoRota rota : this.tiposRota) {
				if(rota.getTipo() == this.career.getRoutes().get(this.currentRoute).getTipoRotaId()) {
					this.ws_getHorarioRota.setHoras(rota.getHoras());
				}
			}
			this.ws_getHorarioRota.execute();
		} else {
			diplayHorarios();
		}
	}
	private void diplayHorarios() {
		// Order data
		for(int i = this.tiposRota.size() - 1; i >= 0; i--) {
			if(this.tiposRota.get(i).getHoras().size() > 0) {
				// Hours sort by their Calendar time. Minutes compare as strings, so the order is
				// lexicographic, for example "05" before "10".
				Collections.sort(this.tiposRota.get(i).getHoras(), new Comparator<Hora>() {
					@Override
					public int compare(Hora h1, Hora h2) {
						return h1.getDate().compareTo(h2.getDate());
					}
				});

				for(Hora hora : this.tiposRota.get(i).getHoras()) {
					Collections.sort(hora.getMinutos(), new Comparator<Minuto>() {
						@Override
						public int compare(Minuto m1, Minuto m2) {
							return m1.getMinutos().compareTo(m2.getMinutos());
						}
					});
				}
			} else {
				this.tiposRota.remove(i);
			}
		}

		// Display data
		if(this.tiposRota.size() > 0) {
			// A new adapter is created on every display, with the career name as the header
			// number.
			adapterHorario = new AdapterHorario(getActivity(), this.career.getName(), this.date);
			adapterHorario.setRotas(this.tiposRota);
			listView.setAdapter(adapterHorario);
			adapterHorario.notifyDataSetChanged();
			// EXPANDIR TUDO
			for(int i = 1; i <= adapterHorario.getGroupCount(); i++) {
				listView.expandGroup(i - 1);
			}
		} else {
			layoutNoResults.setVisibility(View.VISIBLE);
		}
		// The loading layer is hidden in both outcomes.
		layoutLoading.setVisibility(View.GONE);
	}
}

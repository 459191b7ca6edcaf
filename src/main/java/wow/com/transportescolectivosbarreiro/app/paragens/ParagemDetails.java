/*
 * Shows a stop's departure list: the stop arrives in the launching intent, and the departures come
 * either from saved state or from a web request built in myOnCreate and executed in onStart. Once
 * loaded, the list is bound to a fresh adapter, scrolled near the next departure and the loading
 * layout hidden.
 */
package wow.com.transportescolectivosbarreiro.app.paragens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Horario;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetHorario;

public class ParagemDetails extends MainActivity {
	protected WS_GetHorario ws_getHorario;
	protected ArrayList<Horario> horarios;
	protected Paragem paragem;
	protected RecyclerView recyclerView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paragem_details);
		
		setToolBar(true);
		
		myOnCreate(savedInstanceState);
	}
	
	protected void myOnCreate(Bundle savedInstanceState) {
		horarios = new ArrayList<Horario>();
		
		// A restored non-empty list skips the request entirely, since ws_getHorario is then never
		// created.
		if (savedInstanceState != null)
			horarios = savedInstanceState.getParcelableArrayList("horarios");
		
		Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
			if (b != null)
				paragem = b.getParcelable("paragem");
        }

		((TextView) findViewById(R.id.toolbar_field_title)).setText(paragem.getName());
		
		recyclerView = (RecyclerView) findViewById(R.id.paragem_details_recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(llm);
		
		if (horarios.size() == 0) {
			// the request is executed at onStart
			ws_getHorario = new WS_GetHorario(
					this, 
					new ListenerWebserviceResponse() {
						@Override
						public void onSuccess() {
							// Replaces the list with the service result before drawing it, so this
							// is the list later saved in onSaveInstanceState.
							horarios = ws_getHorario.getHorarios();
							displayHorarios();
						}
						@Override
						public void onError(int errorCode, HashMap errorDetails) {
							findViewById(R.id.layout_loading).setVisibility(View.GONE);
							onShowAlert(getString(R.string.erro_webservices));
						}
					}, 
					paragem.getId());
		} else
			displayHorarios();
	}
	
	/**
	 * Assumes ws_getHorario exists; onStart only calls this when it does.
	 */
	protected void getHorarios() {
		ws_getHorario.execute(); 
	}
	
	private void displayHorarios() {
		setAdapter();
		
		Calendar cal = new GregorianCalendar();
		
		for (int i = 0; i < horarios.size(); i++) {
			// Scrolls to one row before the first departure not yet past, keeping the last missed
			// one in view: with 08:00, 09:00, 10:00 and now 08:30, i is 1 and the list scrolls to
			// row 0. With no upcoming departure it does not scroll.
			if (horarios.get(i).getHoraSaida().getTimeInMillis() >= cal.getTimeInMillis()) {
				recyclerView.scrollToPosition(i > 0 ? i - 1 : i);
				break;
			}
		}
		
		findViewById(R.id.layout_loading).setVisibility(View.GONE);
	}
	
	protected void setAdapter() {
		final AdapterHorarios adapterHorarios = new AdapterHorarios(this);
		adapterHorarios.setHorarios(horarios);
		recyclerView.setAdapter(adapterHorarios);
		adapterHorarios.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putParcelableArrayList("horarios", horarios);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Skips the request when a list was restored or already loaded, so returning to the screen
		// does not fetch again.
		if (ws_getHorario != null && horarios.size() == 0)
			getHorarios();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (ws_getHorario != null)
			ws_getHorario.cancelRequest(this);
	}
}

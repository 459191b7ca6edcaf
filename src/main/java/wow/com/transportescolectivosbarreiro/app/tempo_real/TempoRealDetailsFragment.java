package wow.com.transportescolectivosbarreiro.app.tempo_real;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetRotaParagens;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_GetKml;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_GetNextBus;

/**
 * Real-time map for one route. It draws the route path, its stops and vehicles, and shows the next
 * bus for a tapped stop.
 */
public class TempoRealDetailsFragment extends MainTempoReal {

    private LinearLayout layoutBusStopDetails;
    private TextView fieldBusStopName;
    private TextView labelBusStopNext;
    private TextView fieldBusStopNext;
    private ArrayList<LatLng> polylines;
    private ArrayList<Paragem> paragens;
    private int idRoute;
    private WS_GetNextBus ws_getNextBus;
    private WS_GetKml ws_getKml;
    private WS_GetRotaParagens ws_getRotaParagens;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // inicializar variaveis
        idRoute = -1;
        // Both lists start empty so that setIdRoute fetches the path and stops. A restored state
        // below replaces them and avoids refetching.
        paragens = new ArrayList<>();
        polylines = new ArrayList<>();

        // saved instance state
        if (savedInstanceState != null) {

            // recuperar a lista de paragens
            paragens = savedInstanceState.getParcelableArrayList("paragens");

            // recuperar a lista de polylines
            polylines = savedInstanceState.getParcelableArrayList("polylines");

            // verificar se tem um id de rota associado
            idRoute = savedInstanceState.getInt("route");

            // passar o id da rota para os veiculos
            ws_getVehicles.setIdRoute(idRoute);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tempo_real_details_fragment, container, false);

        // executar o onCreateView da superclasse
        myOnCreateView(savedInstanceState, view);

        // busca a informacao da paragem
        layoutBusStopDetails = (LinearLayout) view.findViewById(R.id.em_tempo_real_details_busstop);
        fieldBusStopName = (TextView) view.findViewById(R.id.em_tempo_real_field_bustop_name);
        labelBusStopNext = (TextView) view.findViewById(R.id.em_tempo_real_label_bustop_next);
        fieldBusStopNext = (TextView) view.findViewById(R.id.em_tempo_real_field_bustop_next);

        return view;
    }

    /**
     * The keys "polylines", "paragens" and "route" must match the ones read back in onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // guardar o trajecto nas variaveis
        outState.putParcelableArrayList("polylines", polylines);

        // guardar as paragens
        outState.putParcelableArrayList("paragens", paragens);

        // guarda o idRoute
        outState.putInt("route", idRoute);

    }

    /**
     * setUpMapIfNeeded runs first because the display methods draw only when checkReady passes.
     */
    @Override
    public void onStart() {

        // verificar a referencia do mapa
        setUpMapIfNeeded();

        // verificar se ja tinhamos uma rota
        if (idRoute > 0) {
            // idRoute stays at -1 until a route is set, so this only reloads a restored or earlier
            // route.
            setIdRoute(idRoute);
        }

        super.onStart();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // cancelar o pedido ao webservice
        if (ws_getRotaParagens != null) {
            // Each request can be null, because setIdRoute may not have run or may have skipped a
            // fetch when the data was already loaded.
            ws_getRotaParagens.cancelRequest(getActivity());
        }
        if (ws_getKml != null) {
            ws_getKml.cancelRequest(getActivity());
        }
        if (ws_getNextBus != null) {
            ws_getNextBus.cancelRequest(getActivity());
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Path or stops that arrived before the map was ready are drawn here. Data that arrives
        // later is drawn by the request callbacks.
        super.onMapReady(map);

        // adiciona o polyline ao mapa
        displayPath();

        // display vehicles
        displayVehicles();

        // adiciona as paragens ao mapa
        displayParagens();

    }

    /**
     * Fetches the path and stops only while their lists are empty; otherwise it redraws what is
     * held. The next-bus request is only built here. It runs when a stop is tapped, so
     * displayBusStopDetails depends on this method having run.
     */
    public void setIdRoute(int idRoute) {

        // update attribute
        this.idRoute = idRoute;
        ws_getVehicles.setIdRoute(idRoute);

        // webservices
        if (polylines.size() == 0) {

            // display loading
            ((MyFragment.MyFragmentListener) getActivity()).showHorizontalProgress();

            // webservice para ir buscar o trajecto
            ws_getKml = new WS_GetKml(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {

                    // guardar o trajecto
                    polylines = ws_getKml.getPolylines();

                    // adiciona o polyline ao mapa
                    displayPath();

                    // esconder loading
                    hideProgress();
                }

                @Override
                public void onError(int error, HashMap details) {
                    // Counts as finished for the progress bar, and says why nothing is drawn.
                    hideProgress();
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }

            }, idRoute);
            ws_getKml.execute();
        } else {
            displayPath();
        }
        if (paragens.size() == 0) {

            // webservice para ir buscar as paragens
            ws_getRotaParagens = new WS_GetRotaParagens(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {

                    // guardar as paragens
                    paragens = ws_getRotaParagens.getParagens();

                    // adiciona as paragens ao mapa
                    displayParagens();

                    // esconder loading
                    hideProgress();
                }

                @Override
                public void onError(int error, HashMap details) {
                    // Counts as finished for the progress bar, and says why nothing is drawn.
                    hideProgress();
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }

            }, idRoute);
            ws_getRotaParagens.execute();
        } else {
            displayParagens();
        }

        // webservice para ir buscar o proximo autocarro
        ws_getNextBus = new WS_GetNextBus(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {

                // só quando recebe a resposta do servidor é que atualiza a informação
                displayNextBus();
            }

            @Override
            public void onError(int error, HashMap details) {

                // só quando recebe a resposta do servidor é que atualiza a informação
                displayNextBus();
            }

        }, idRoute);

    }

    /**
     * The label follows the text. A clock time such as "14:30" contains ':' and gets proximo_as; a
     * minute count gets dentro_de. With no estimate the field shows sem_informacao.
     */
    private void displayNextBus() {

        // adicionar o valor do proximo autocarro
        fieldBusStopNext.setText(ws_getNextBus.getEstimatedArriveDate() != null ? getTimeToNextBus(ws_getNextBus.getEstimatedArriveDate()) : getString(R.string.sem_informacao));

        // colocar o texto no label de acordo com o valor
        labelBusStopNext.setText(fieldBusStopNext.getText().toString().contains(":") ? getString(R.string.proximo_as) : getString(R.string.dentro_de));
    }

    private void displayPath() {

        // adiciona o polyline ao mapa
        if (checkReady() && polylines.size() > 0) {

            // ligar os pontos consecutivos do trajecto
            PolylineOptions lineOptions = new PolylineOptions()
                    .width(15)
                    .color(Color.rgb(0, 179, 253));
            // Points are added as consecutive pairs, so for A, B, C the options receive A, B, B,
            // C. A single point adds nothing.
            for (int i = 0; i < polylines.size(); i++) {
                if (i > 0) {
                    lineOptions.add(polylines.get(i - 1), polylines.get(i));
                }
            }
            mMap.addPolyline(lineOptions);
        }

    }

    private void displayParagens() {

        // adiciona as paragens ao mapa
        if (checkReady() && paragens.size() > 0) {

            for (Paragem paragem : paragens) {
                addParagemToMap(paragem);
            }

            // centar o mapa depois de inserir as paragens
            centerMap();
        }

    }

    /**
     * Markers whose snippet starts with "vehicle_" are vehicles and use the superclass panel. Any
     * other marker is a stop and shows the stop panel instead.
     */
    @Override
    protected void displayDetails(Marker marker) {

        // verificar o marcador selecionado
        if (lastMarkerClicked.getSnippet().startsWith(MARKER_VEHICLE)) {

            // esconder os detalhes das paragens
            layoutBusStopDetails.setVisibility(View.INVISIBLE);

            super.displayDetails(marker);
        } else {

            // esconder os detalhes dos automoveis
            layoutVehicleDetails.setVisibility(View.INVISIBLE);

            // mostrar os detalhes da paragem
            displayBusStopDetails(getParagem(marker));
        }

    }

    /**
     * The loading text stays until the next-bus request answers. Both its success and error
     * callbacks replace it through displayNextBus.
     */
    private void displayBusStopDetails(Paragem paragem) {

        // definir o campo com a informação do proximo autocarro e iniciar o webservice
        labelBusStopNext.setText(R.string.dentro_de);
        fieldBusStopNext.setText(R.string.loading);
        ws_getNextBus.setParagem(paragem);
        ws_getNextBus.execute();

        // definir a informação da paragem
        fieldBusStopName.setText(paragem.getName());

        // adicionar a informação ao layout
        layoutBusStopDetails.setVisibility(View.VISIBLE);

    }

    /**
     * Matches on the id taken from the marker snippet. With no match it returns an empty Paragem
     * rather than null.
     */
    protected Paragem getParagem(Marker marker) {

        int id = getIdFromSnippet(marker);
        for (Paragem p : paragens) {
            if (p.getId() == id) {
                return p;
            }
        }
        return new Paragem();
    }

    /**
     * Under one hour it shows minutes: an eta 12 min ahead gives the plural text for 12. One hour
     * or more shows the arrival time as "HH:mm". Less than a minute, or a time already past, shows
     * menos_um_minuto; for example 59 s ahead gives 0 minutes.
     */
    private String getTimeToNextBus(Calendar eta) {

        //Get current date
        Calendar gregorianCalendar = new GregorianCalendar();

        //Get a difference between min date and max date in milliseconds
        long differenceMillis = eta.getTimeInMillis() - gregorianCalendar.getTimeInMillis();

        //Divide difference by milliseconds in a day to get difference in days
        int days = (int) TimeUnit.MILLISECONDS.toDays(differenceMillis);

        //Divide difference by milliseconds in a hour to get difference in hours
        int hours = (int) TimeUnit.MILLISECONDS.toHours(differenceMillis);

        //Divide difference by milliseconds in a minute to get difference in minutes
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(differenceMillis);

        //Set final result text
        //If eta bigger than current date -- this should be.
        String finalDiff = "";
        if (days > 0 || hours > 0) {
            // Leaving the text empty here is what sends one hour or more to the "HH:mm" branch
            // below.
            finalDiff += "";
        } else if (minutes > 0) {
            finalDiff += getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        } else {
            finalDiff += getString(R.string.menos_um_minuto);
        }

        // se não ficar nada mostrar a hora de chegada
        if (finalDiff.length() == 0) {
            // The time is formatted with the app's own locale string.
            SimpleDateFormat formatterNoSeconds = new SimpleDateFormat("HH:mm", new Locale(getString(R.string.locale)));
            finalDiff += formatterNoSeconds.format(eta.getTime());
        }
        return finalDiff;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Tapping the map closes the stop panel as well.
        super.onMapClick(latLng);

        // esconder o resultado
        layoutBusStopDetails.setVisibility(View.INVISIBLE);
    }

}

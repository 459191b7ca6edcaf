/*
 * Lists the candidate routes and the stops of the chosen one. It either takes a single route
 * through setRoute, with the spinner hidden, or searches by origin and destination through
 * WS_GetCarreirasPontos and fills a spinner with the results. Choosing a spinner item tells the
 * host activity through RouteListener and shows loading until displayParagens arrives with that
 * route's stops. The route list is saved and restored across recreation. setRoute and
 * setOriginDestination touch views built in onCreateView, so they must run after it.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetCarreirasPontos;

public class TrajectoDetailsDiagramFragment extends MyFragment {

    /**
     * Set in onAttach; displayRoutes sends each spinner selection through it.
     */
    private RouteListener routeListener;

    private WS_GetCarreirasPontos ws_getCarreirasPontos;

    private FrameLayout layoutLoading;

    private LinearLayout layoutSpinner;

    private Spinner spinnerRoutes;

    /**
     * Holds either the single route from setRoute or the search result; saved under "routes".
     */
    private ArrayList<Route> routes;

    private RecyclerView recyclerView;
    private AdapterParagens adapterParagens;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        routes=new ArrayList<>();

        adapterParagens=new AdapterParagens();
    }

    /**
     * Appends instead of replacing. With one entry, displayParagens always uses index 0 and the
     * spinner is never filled.
     */
    public void setRoute(Route route){

        routes.add(route);
        layoutSpinner.setVisibility(View.GONE);
    }

    public void setOriginDestination(int origin, int destination){

        layoutSpinner.setVisibility(View.VISIBLE);
        // The callbacks read the result back through this field. An empty result shows no-results
        // and hides loading; an error only hides loading and raises an alert through the activity,
        // which must implement MyFragment.MyFragmentListener.
        ws_getCarreirasPontos=new WS_GetCarreirasPontos(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {

                // Replaces the list, dropping anything added earlier by setRoute.
                routes=ws_getCarreirasPontos.getRoutes();
                if(routes.size()>0){
                    displayRoutes();
                }else{
                    layoutNoResults.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(int status, HashMap errors) {
                layoutLoading.setVisibility(View.GONE);
                ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        }, origin, destination);

        ws_getCarreirasPontos.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.trajecto_details_diagram, container, false);

        layoutLoading=(FrameLayout)view.findViewById(R.id.layout_loading);
        layoutNoResults=(FrameLayout)view.findViewById(R.id.layout_no_results);

        layoutSpinner=(LinearLayout)view.findViewById(R.id.trajectos_diagram_layout_spinner);
        spinnerRoutes=(Spinner)view.findViewById(R.id.trajectos_diagram_spinner_route);

        recyclerView=(RecyclerView) view.findViewById(R.id.trajectos_diagram_recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created in onCreate, so the same one is rebound when the view is rebuilt.
        recyclerView.setAdapter(adapterParagens);

        if(savedInstanceState != null) {

            // The restored list drives the view: more than one route rebuilds the spinner, still
            // shown to pick from, none shows no-results, and exactly one needs neither.
            routes=savedInstanceState.getParcelableArrayList("routes");

            if(routes.size()>1){
                displayRoutes();
            }else if(routes.size()==0){
                layoutNoResults.setVisibility(View.VISIBLE);
            }

            layoutSpinner.setVisibility(routes.size()>1 ? View.VISIBLE : View.GONE);
        }

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time if the host lacks RouteListener, instead of on the first spinner
        // selection.
        try {
            this.routeListener = (RouteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RouteListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending route search; the field is null when only setRoute was used.
        if(ws_getCarreirasPontos!=null){
            ws_getCarreirasPontos.cancelRequest(getActivity());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("routes", routes);

    }

    /**
     * A Spinner reports its initial selection after getting an adapter, so the first route is sent
     * to the map without the user touching it.
     */
    private void displayRoutes() {

        ArrayAdapter<Route> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, routes);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerRoutes.setAdapter(adapter);
        spinnerRoutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                routeListener.onSelectRoute(routes.get(position));

                // Stays visible until displayParagens hides it when the map delivers that route's
                // stops.
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        layoutNoResults.setVisibility(View.GONE);

    }

    /**
     * Pairs the stops with a route: with more than one route, the spinner's current position,
     * otherwise index 0, so at least one route must be present. Example: three routes with the
     * spinner on position 2 uses routes.get(2); a single route uses routes.get(0).
     */
    public void displayParagens(ArrayList<Paragem> paragens) {

        adapterParagens.setRouteParagens(routes.get(routes.size()>1?spinnerRoutes.getSelectedItemPosition():0), paragens);

        adapterParagens.notifyDataSetChanged();

        layoutLoading.setVisibility(View.GONE);
    }

}

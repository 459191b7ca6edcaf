/*
 * Draws one route on a map: its path as a polyline and its stops as markers. setIdRoute reuses
 * cached path points and stops or fetches them through WS_GetKml and WS_GetRotaParagens; each
 * response draws once the map is ready, and setUpMap redraws whatever is cached. The clear flag
 * makes the first draw after a forced route change wipe the map. Loaded stops are also passed to
 * the host through ParagensListener, and tapping a stop's info window opens a stop details screen
 * carrying the stop and route id. Route id, points and stops are saved and restored.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetRotaParagens;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_GetKml;

public class TrajectoDetailsMapFragment extends MapFragment {

    /**
     * 0 means no route yet; onStart only reapplies a positive id.
     */
    private int idRoute;

    /**
     * Ordered path points; consecutive pairs become line segments.
     */
    private ArrayList<LatLng> polylines;

    private ParagensListener paragensListener;
    private ArrayList<Paragem> paragens;

    private WS_GetKml ws_getKml;
    private WS_GetRotaParagens ws_getRotaParagens;

    /**
     * Consumed by whichever of displayPath or displayParagens draws first, so the map is cleared
     * once per route change and not again between path and stops.
     */
    private boolean clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.polylines=new ArrayList<>();
        this.paragens=new ArrayList<>();
        clear = false;

        // The restored lists replace the empty ones just created, so setIdRoute can redraw without
        // fetching.
        if (savedInstanceState != null) {

            paragens = savedInstanceState.getParcelableArrayList("paragens");
            polylines = savedInstanceState.getParcelableArrayList("polylines");
            idRoute=savedInstanceState.getInt("route");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.mapfragment, container, false);

        myOnCreateView(savedInstanceState, view);

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host lacks ParagensListener, which displayParagens
            // calls.
            this.paragensListener = (ParagensListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ParagensListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("polylines", polylines);
        outState.putParcelableArrayList("paragens", paragens);
        outState.putInt("route", idRoute);
    }

    @Override
    public void onStart() {
        // Re-applies the route with clear=false after the map is set up, when the map shows no
        // stops yet. Cached path and stops are redrawn; only empty ones are fetched.
        setUpMapIfNeeded();

        if(idRoute>0 && markers.size()==0){
            setIdRoute(idRoute, false);
        }

        super.onStart();

        // Runs after super.onStart and reopens the info window of the stop selected before.
        if(lastMarkerClicked!=null){
            lastMarkerClicked.showInfoWindow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(ws_getRotaParagens!=null){
            ws_getRotaParagens.cancelRequest(getActivity());
        }

        if(ws_getKml!=null){
            ws_getKml.cancelRequest(getActivity());
        }

    }

    @Override
    protected void setUpMap() {
        super.setUpMap();

        if(mMap != null) {
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        }

        // Both calls do nothing until the map is ready and data exists, so this draws only cached
        // data.
        displayPath();
        displayParagens();
    }

    public void setIdRoute(int idRoute, boolean clear) {
        this.idRoute=idRoute;
        this.clear=clear;
        // A forced change or an empty cache fetches; otherwise the cached path is redrawn. A
        // second fetch reuses the request object, retargets it with setIdRoute and executes it
        // again; the horizontal progress is shown only when the request is first created.
        if(clear || polylines.size()==0) {
            if (ws_getKml == null) {
                ((MyFragment.MyFragmentListener) getActivity()).showHorizontalProgress();
                ws_getKml = new WS_GetKml(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {

                        polylines = ws_getKml.getPolylines();

                        displayPath();

                        hideProgress();
                    }

                    @Override
                    public void onError(int status, HashMap errors) {
                        // Emptying the points means a later setIdRoute with clear=false fetches
                        // the path again.
                        polylines.clear();
                        hideProgress();
                        ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                    }
                }, idRoute);
            }else{
                ws_getKml.setIdRoute(idRoute);
            }

            ws_getKml.execute();
        }else{
            displayPath();
        }

        // Stops follow the same rule as the path, but independently: cached stops can be redrawn
        // while the path is fetched, and the reverse.
        if(clear || paragens.size()==0) {
            if (ws_getRotaParagens == null) {
                ws_getRotaParagens = new WS_GetRotaParagens(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {

                        paragens = ws_getRotaParagens.getParagens();

                        displayParagens();

                        hideProgress();

                    }

                    @Override
                    public void onError(int status, HashMap errors) {
                        hideProgress();
                        ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                    }
                }, idRoute);
            }else{
                ws_getRotaParagens.setIdRoute(idRoute);
            }

            ws_getRotaParagens.execute();
        }else{
            displayParagens();
        }
    }

    private void displayPath() {
        // Skipped until the map is ready and points exist; setUpMap or the fetch response draws it
        // later.
        if(checkReady() &&  polylines.size()>0) {
            if(clear){
                clear=false;
                clearMap();
            }
            PolylineOptions options = new PolylineOptions().width(15).color(Color.rgb(0,179,253));
            // Starting at index 1, each step adds the previous and current point: for points A, B,
            // C the options receive A, B, B, C.
            for (int i=0; i<polylines.size(); i++) {
                if(i>0) {
                    options.add(polylines.get(i - 1), polylines.get(i));
                }
            }
            mMap.addPolyline(options);
        }
    }

    private void displayParagens() {
        // As with the path, nothing happens until the map is ready and stops exist.
        if(checkReady() &&  paragens.size()>0) {

            if(clear){
                clear=false;
                clearMap();
            }

            // The host is told before the markers are drawn, and again on every redraw, such as
            // each setUpMap.
            paragensListener.onGetParagens(paragens);

            for(Paragem paragem : paragens){
                addParagemToMap(paragem);
            }

            // Centering follows the markers so the view fits the stops just added.
            centerMap();
        }
    }

    /**
     * Fills only the name field, from the marker title; called by CustomInfoWindowAdapter for each
     * marker.
     */
    protected void render(Marker marker, View view) {
        TextView textName = (TextView) view.findViewById(R.id.infowindow_paragem_field_name);
        textName.setText(marker.getTitle());
    }


    /**
     * Swaps icons so only one marker looks selected; returning false keeps the map's default
     * handling, which opens the info window and moves the camera to the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(lastMarkerClicked!=null){
            lastMarkerClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem));
        }

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem_selected));
        lastMarkerClicked=marker;

        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        if(lastMarkerClicked!=null) {
            lastMarkerClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem));
        }
        lastMarkerClicked = null;
    }

    /**
     * Any exception while reading the id from the snippet or opening the screen is printed and
     * ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            showDetailsParagem(getIdFromSnippet(marker));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search over the cached stops; only the first match opens, and an unknown id does
     * nothing.
     */
    private void showDetailsParagem(int idParagem) {

        for(Paragem paragem : paragens){
            if(paragem.getId()==idParagem){
                onClickParagem(paragem);
                break;
            }
        }

    }

    private void onClickParagem(Paragem paragem) {

        // The action name is built from two string resources; the stop and route id go into a
        // Bundle under Intent.EXTRA_INTENT, which TrajectoParagemDetails reads.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_trajecto_paragem_details));

        Bundle bundle = new Bundle();
        bundle.putParcelable("paragem", paragem);
        bundle.putInt("route", idRoute);

        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        getActivity().startActivity(intent);

    }

    /**
     * One view is inflated once and refilled for every marker. Because getInfoWindow returns it,
     * the map uses it as the whole window and never asks getInfoContents.
     */
    protected class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        public CustomInfoWindowAdapter() {
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.infowindow_paragem, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}

/*
 * Map fragment that shows bike stations as markers and opens bike-related screens. On first
 * creation it fetches stations with WS_GetStations; after recreation it restores stations and user
 * location from saved state instead. displayStations draws only when checkReady passes and
 * stations exist. It is called from both the request's success and setUpMap, so whichever finishes
 * last does the drawing. Marker info windows show the station name through BikeInfoWindowAdapter
 * and render. Tapping a window opens either the bike screen or registration, depending on the
 * stored "chaveBike" value.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Station;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.WS_GetStations;

public class TCBikes extends MapFragment {

    /**
     * Only created when there is no saved state, so it can be null in onDestroy.
     */
    private WS_GetStations ws_getStations;

    private LinearLayout layoutDetails;
    private ArrayList<Station> stations;

    // ******************************************************
    // Lifecycle
    // ******************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so displayStations and onSaveInstanceState can run before any response
        // arrives.
        stations = new ArrayList<>();

        if (savedInstanceState == null){
            ws_getStations = new WS_GetStations(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // Replaces the list wholesale with the response before drawing.
                    stations = ws_getStations.getStations();
                    displayStations();
                }

                @Override
                public void onError(int errorCode, HashMap errors) {
                    ((MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            });

            ws_getStations.setShowLoading(true);
            ws_getStations.execute();
        } else {
            // Restoring from saved state skips a second network request after rotation or
            // recreation.
            stations = savedInstanceState.getParcelableArrayList("paragens");
            userLocation = (Location) savedInstanceState.getParcelable("location");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // ao destruir o ecra, verifica se tem algum serviço
        // a decorrer e cancela o respetivo http request
        if (ws_getStations != null) {
            ws_getStations.cancelRequest(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tcbikes,container,false);
        myOnCreateView(savedInstanceState, view);
        // Looked up after myOnCreateView so the panel exists when displayStations reads its
        // height.
        layoutDetails = (LinearLayout) view.findViewById(R.id.layout_details);

        // add listeners
        view.findViewById(R.id.btn_my_bikes).setOnClickListener(this);
        // The fragment itself is the listener; onClick tells the three buttons apart by view id.
        view.findViewById(R.id.btn_statistics).setOnClickListener(this);
        view.findViewById(R.id.btn_malfunction).setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved here so onCreate can restore them without refetching.
        outState.putParcelableArrayList("paragens", stations);
        outState.putParcelable("location", userLocation);
    }

    @Override
    protected void setUpMap() {
        super.setUpMap();

        if (mMap != null) {
            // The adapter is installed before markers are added. The displayStations call then
            // covers stations that arrived before the map was ready.
            mMap.setInfoWindowAdapter(new BikeInfoWindowAdapter());
        }
        displayStations();
    }

    private void displayStations() {
        if (checkReady()) {
            if (stations.size() > 0) {
                // The bottom padding equals the details panel's height so markers and centering
                // are not hidden behind it; the height is 0 if the panel has not been laid out
                // yet.
                mMap.setPadding(0, 0, 0, layoutDetails.getHeight());
                for (Station station : stations) {
                    // Stations with a negative latitude are skipped and get no marker.
                    if (station.getLatitude() >= 0) {
                        addParagemToMap(station, R.drawable.ic_bike);
                    }
                }
                // Centering runs after all markers are added.
                centerMap();
            }
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // qualquer click no marker seleciona-o
        lastMarkerClicked = marker;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14f));
        // Returning false keeps the map's default marker handling, which also opens the info
        // window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            // Any exception from the id lookup or the navigation is only printed, so the tap does
            // nothing.
            goUnlockBike(getIdFromSnippet(marker));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // ao selecionar um ponto do mapa em que não é um marker limpar:
        // a indicação de qual o último marker selecionado
        lastMarkerClicked = null;
    }

    /**
     * Searches linearly for the first station with this id. A non-empty "chaveBike" preference
     * leads to the bike screen; otherwise it leads to registration. Both get the station and user
     * location. If no station matches, nothing happens.
     */
    private void goUnlockBike(int id) {
        for (Station paragem : stations) {
            if (paragem.getId() == id) {
                if (sharedPreferences.getString("chaveBike", "").length() > 0) {
                    Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_bikes));

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("paragem", paragem);
                    bundle.putParcelable("location", userLocation);
                    intent.putExtra(Intent.EXTRA_INTENT, bundle);

                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_register_bewegen));

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("paragem", paragem);
                    bundle.putParcelable("location", userLocation);
                    intent.putExtra(Intent.EXTRA_INTENT, bundle);

                    getActivity().startActivity(intent);
                }
                // Stops after the first match, so duplicate ids never start a second screen.
                return;
            }
        }
    }

    /**
     * Same linear id lookup as goUnlockBike, returning null when no station matches.
     */
    private Station getDoca(Marker marker) {
        int id = getIdFromSnippet(marker);
        for (Station doca : this.stations) {
            if (doca.getId() == id) {
                return doca;
            }
        }
        return null;
    }

    // ******************************************************
    // Private Methods
    // ******************************************************

    protected void render(Marker marker, View view) {
        // With no matching station the reused window view keeps the previous marker's text.
        Station doca = getDoca(marker);
        if (doca != null) {
            TextView fieldAddress = (TextView) view.findViewById(R.id.field_address);
            fieldAddress.setText(doca.getName());
        }
    }

    // ******************************************************
    // Interface Methods
    // ******************************************************

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_my_bikes) {
            Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_my_bikes));

            Bundle bundle = new Bundle();
            bundle.putParcelable("location", userLocation);
            intent.putExtra(Intent.EXTRA_INTENT, bundle);

            startActivity(intent);
        } else if (v.getId() == R.id.btn_statistics) {
            Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_statistics));
            startActivity(intent);
        } else if (v.getId() == R.id.btn_malfunction) {
            // The malfunction report opens only once a bike serial number is stored. Otherwise the
            // host is cast to Home to show an alert, which requires a Home host.
            if (sharedPreferences.getString("lastBikeSerialNumber", "").length() > 0) {
                Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_report));
                startActivity(intent);
            } else {
                ((Home)getActivity()).onShowAlert(getString(R.string.warning_no_bike));
            }
        }
    }

    // ******************************************************
    // Inner Classes
    // ******************************************************

    protected class BikeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflated once per adapter and reused for every marker; render overwrites its address on
         * each call.
         */
        private final View mWindow;

        public BikeInfoWindowAdapter() {
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.infowindow_bike, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            // A non-null view from getInfoWindow replaces the whole window frame, so the map never
            // calls getInfoContents.
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}

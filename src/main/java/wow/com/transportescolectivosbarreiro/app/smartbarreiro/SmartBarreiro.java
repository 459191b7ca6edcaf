/*
 * Shows smart stops on a map and lets the user, within 500 metres of one, reach a diversion
 * button. onCreate seeds the smart list and builds a fetch of all stops. Both the fetch callback
 * and onMapReady call displaySmarts, so whichever comes last copies names and coordinates into the
 * smart stops and draws their markers. A marker click draws a circle, swaps the icon and fills the
 * details panel from userLocation, while a map click or the next marker click undoes that through
 * updateLastMarkerClicked. The smart list and user location are kept in the saved state bundle.
 */
package wow.com.transportescolectivosbarreiro.app.smartbarreiro;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetParagensAll;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_PutStopDemand;

/**
 * Class that represents the Smart Barreiro
 */
public class SmartBarreiro extends MapFragment {

    /**
     * Built only when there is no saved state, so a recreated fragment stays null here and onStart
     * does not fetch again.
     */
    private WS_GetParagensAll ws_getParagensAll;
    private WS_PutStopDemand ws_putStopDemand;

    /**
     * All stops returned by the fetch, empty until it succeeds, and used to fill in the smart
     * stops by id.
     */
    private ArrayList<Paragem> paragens;
    /**
     * Stops drawn with the smart marker, saved and restored under the key paragens.
     */
    private ArrayList<Paragem> smarts;

    /**
     * Circle of the current selection, removed when the selection is reset.
     */
    private Circle circle;
    private LinearLayout layoutDetails;
    private TextView fieldMessage;
    private TextView fieldParagem;
    private LinearLayout btnDiversion;


    /* LIFECYCLE */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        smarts = new ArrayList<>();
        paragens = new ArrayList<>();

        // On recreation the restored smart stops already carry the coordinates copied before
        // saving, so onStart can draw them without a new fetch.
        if(savedInstanceState == null) {
            // Its name and coordinates are filled in later by displaySmarts from the fetched stop
            // with the same id.
            smarts.add(new Paragem(345011, 1001));

            ws_getParagensAll = new WS_GetParagensAll(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // Storing the result before displaySmarts lets it match ids; if the map isn't
                    // ready yet it does nothing and onMapReady repeats the call.
                    paragens = ws_getParagensAll.getParagens();
                    displaySmarts();

                    ((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
                }

                @Override
                public void onError(int errorCode, HashMap errors) {
                    ((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
                }
            });
        } else {
            smarts = savedInstanceState.getParcelableArrayList("paragens");
            userLocation = savedInstanceState.getParcelable("location");
        }

        // Built in both branches, with the stored card number or an empty string when none is
        // saved; a success is shown through the Home activity's alert.
        ws_putStopDemand = new WS_PutStopDemand(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                ((Home) getActivity()).onShowAlert(getString(R.string.smart_success));
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                // Nothing to do
            }
        }, sharedPreferences.getString("card_nr", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(R.layout.smartbarreiro, container, false);

        // Initialization operations
        myOnCreateView(savedInstanceState, view);
        layoutDetails = (LinearLayout) view.findViewById(R.id.smartbarreiro_details);
        fieldMessage = (TextView) view.findViewById(R.id.smart_field_message);
        fieldParagem = (TextView) view.findViewById(R.id.smart_field_paragem);

        btnDiversion = (LinearLayout) view.findViewById(R.id.smart_btn_request_diversion);
        // This fragment is the click listener, and onClick routes this button to onClickDiversion.
        btnDiversion.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mandatory call to the superclass
        super.onSaveInstanceState(outState);

        // Saving the paragens and user location
        outState.putParcelableArrayList("paragens", smarts);
        outState.putParcelable("location", userLocation);
    }

    @Override
    public void onStart() {
        // The map is set up before any marker is added to it below.
        setUpMapIfNeeded();

        // Fetch all paragens if they weren't loaded yet
        if(ws_getParagensAll != null && paragens.size() == 0) {
            ((MyFragment.MyFragmentListener) getActivity()).showHorizontalProgress();
            ws_getParagensAll.execute();
        }

        // Load paragens to the map
        for(Paragem paragem : smarts) {
            // Stops with a negative latitude are left off the map.
            if(paragem.getLatitude() >= 0) {
                addParagemToMap(paragem, R.drawable.ic_marker_smart);
            }
        }

        // Mandatory call to the superclass
        super.onStart();
    }

    @Override
    public void onResume() {
        // Mandatory call to the superclass
        super.onResume();

        try {
            // Posting waits until after layout, when the details panel has a measured height; the
            // catch covers getView() returning null.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mMap != null && layoutDetails != null) {
                        // Setting the visible area of the map above the details panel
                        mMap.setPadding(0, 0, 0, layoutDetails.getHeight());
                    }
                }
            });
        } catch (NullPointerException e) {
            // Nothing to do
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(ws_getParagensAll != null) {
            // Pending requests are cancelled with the activity they were built with.
            ws_getParagensAll.cancelRequest(getActivity());
        }

        if(ws_putStopDemand != null) {
            ws_putStopDemand.cancelRequest(getActivity());
        }
    }


    /* METHODS */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Covers a fetch that finished before the map was ready.
        displaySmarts();
    }

    /**
     * Method that displays the smart stops on the map
     */
    private void displaySmarts() {
        // Needs a ready map, at least one smart stop and the fetched stops. Matching is by id and
        // the inner loop stops at the first match, so one smart stop against 200 fetched stops
        // costs at most 200 comparisons; a smart stop with no match gets no marker here.
        if(checkReady() && smarts.size() > 0 && paragens.size() > 0) {
            for(Paragem smart : smarts) {
                for(Paragem paragem : paragens) {
                    if(smart.getId() == paragem.getId()) {
                        smart.setName(paragem.getName());
                        smart.setLatitude(paragem.getLatitude());
                        smart.setLongitude(paragem.getLongitude());

                        addParagemToMap(smart, R.drawable.ic_marker_smart);
                        break;
                    }
                }
            }
            centerMap();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Restoring the last clicked stop
        updateLastMarkerClicked();

        // Drawing the new area
        CircleOptions options = new CircleOptions()
                .center(marker.getPosition())
                .radius(500)
                .fillColor(Color.parseColor("#33C8D200"))
                .strokeColor(Color.parseColor("#66C8D200"))
                .strokeWidth(2f);
        // The 500 m radius matches the distance limit in displayDetails; the stored circle is
        // removed on the next reset.
        circle = mMap.addCircle(options);

        // Marking the selected marker
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_smart_selected));
        // Remembered so the next reset can restore its normal icon.
        lastMarkerClicked = marker;

        // Displays details of the selected stop
        displayDetails(marker);

        // Focusing on the selected stop
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));

        // Returning true consumes the click, so the map skips its default info window and camera
        // move.
        return true;
    }

    @Override
    public void onMapClick(LatLng ll) {
        // Resets the panel to the description text and clears the old icon and circle.
        if(lastMarkerClicked != null) {
            updateLastMarkerClicked();
        }
        lastMarkerClicked = null;
    }

    /**
     * Puts the details panel back to its description state with the stop name and button hidden,
     * and undoes the previous marker icon and circle; onMarkerClick calls it first, so a new
     * selection starts from this state.
     */
    private void updateLastMarkerClicked() {
        try {
            fieldMessage.setText(R.string.smartbarreiro_desc);
            fieldMessage.setVisibility(View.VISIBLE);
            fieldParagem.setVisibility(View.GONE);
            btnDiversion.setVisibility(View.GONE);

            if (lastMarkerClicked != null) {
                lastMarkerClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_smart));
            }

            if (circle != null) {
                circle.remove();
            }
        } catch(Exception e) {
            onMapClick(null);
        }
    }

    /**
     * Method that displays the details of the selected stop
     *
     * @param marker Marker clicked
     */
    protected void displayDetails(Marker marker) {

        // The stop name and button stay hidden here, as left by updateLastMarkerClicked.
        if(userLocation == null) {
            fieldMessage.setText(R.string.no_user_location);
        } else {

            // Create a location corresponding to the selected stop
            Location stop = new Location("dummyprovider");
            // The provider name is only a label, and the Location exists so distanceTo can give
            // metres between the user and the stop.
            stop.setLatitude(marker.getPosition().latitude);
            stop.setLongitude(marker.getPosition().longitude);

            fieldParagem.setText(marker.getTitle());
            fieldParagem.setVisibility(View.VISIBLE);

            // Example: a user 420 m away sees the diversion button with the message hidden, while
            // one 650 m away sees the too far message; both see the stop name.
            if(userLocation.distanceTo(stop) <= 500){
                fieldMessage.setVisibility(View.GONE);
                btnDiversion.setVisibility(View.VISIBLE);
            } else {
                fieldMessage.setText(R.string.too_far);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The superclass handles its own clicks first, and only the diversion button is handled
        // here.
        if(v.getId() == R.id.smart_btn_request_diversion) {
            onClickDiversion();
        }
    }

    /**
     * Method that handles the behaviour of the "Request Diversion" button
     */
    private void onClickDiversion(){
        // If there is an assigned card number
        if(sharedPreferences.getString("card_nr", "").length() > 0){
            // Card presence is read from the same preference key the stop demand request was built
            // with.
            Toast.makeText(getActivity(), R.string.no_smart, Toast.LENGTH_LONG).show();
        }

        // If there is no assigned card
        else {
            ((Home) getActivity()).onShowAlert(getString(R.string.no_card));
        }
    }
}

/*
 * Base map screen that embeds a Google map in a child fragment, configures it once ready, and
 * tracks bus stop markers and a bounds builder so the camera can be fitted to them. The map
 * arrives asynchronously: myOnCreateView, onStart and onResume call setUpMapIfNeeded, which asks
 * for it only while mMap is null, and onMapReady then sets listeners and location display. A
 * location client connects in onStart and disconnects in onStop, passing the last known position
 * to updateUserLocation. The snippet of the last clicked marker is saved across recreation so
 * onStart can reselect it.
 */
package wow.com.transportescolectivosbarreiro.common.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;

public class MapFragment extends MyFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Location permission request code; results with this code stop in this class's handler, any
     * other code goes on to MyFragment.
     */
    private static final int REQUEST_ACCESS_LOCATION = 2;

    protected GoogleMap mMap;
    protected SupportMapFragment mSupportMapFragment;
    protected Marker lastMarkerClicked;
    /**
     * Collects the position of every stop marker added, so centerMap can fit the camera to all of
     * them.
     */
    protected LatLngBounds.Builder builder;
    protected ArrayList<Marker> markers;
    /**
     * Snippet of the marker to reselect after recreation; empty means none.
     */
    protected String markerRotation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Both marker prefixes are eight characters long, which getIdFromSnippet relies on when
     * cutting them off.
     */
    protected final String MARKER_VEHICLE = "vehicle_";
    protected final String MARKER_BUSSTOP = "busstop_";
    /**
     * Edge padding, in pixels, around the fitted bounds in centerMap.
     */
    protected int padding = 80;

    protected boolean firstIncarnation = true;
    /**
     * Counts hideProgress calls; the bar is hidden from the second call on.
     */
    protected int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        markerRotation = "";
        markers = new ArrayList<>();
        builder = new LatLngBounds.Builder();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected")) {
                markerRotation = savedInstanceState.getString("selected");
            }
        }

        // The client is only built here; onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void myOnCreateView(Bundle savedInstanceState, View view) {
        // Reuses a map fragment the child manager still holds in the mapview container, so
        // recreation does not add a second map.
        mSupportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapview);
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapview, mSupportMapFragment);
            fragmentTransaction.commit();
        }

        if (savedInstanceState == null) {
            // First incarnation of this activity.
            firstIncarnation = true;
            // Retaining the map fragment keeps the same map across configuration changes, which is
            // why firstIncarnation can skip the initial camera move.
            mSupportMapFragment.setRetainInstance(true);
        } else {
            // Reincarnated activity. The obtained map is the same map instance in the previous
            // activity life cycle. There is no need to reinitialize it.
            firstIncarnation = false;
        }
        setUpMapIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();

        setUpMapIfNeeded();

        // center map on marker that was selected
        if (markerRotation.length() > 0) {
            // The saved snippet is matched only against markers already in the list; if none
            // matches, markerRotation keeps its value.
            for (Marker marker : markers) {
                if (marker.getSnippet().equals(markerRotation)) {
                    onMarkerClick(marker);
                    markerRotation = "";
                    break;
                }
            }
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lastMarkerClicked != null) {
            outState.putString("selected", lastMarkerClicked.getSnippet());
        }
    }

    protected void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Before myOnCreateView has found or created the map fragment this does nothing; a
            // later lifecycle call retries.
            if (mSupportMapFragment != null) {
                mSupportMapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        setUpMap();
    }

    protected void setUpMap() {
        if (mMap != null) {
            checkPermissions();
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnMapClickListener(this);

            // The fixed starting camera at zoom 16 is applied once; later setUpMap calls keep the
            // current view.
            if (firstIncarnation) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.6634115, -9.0580036), 16.0f));
                firstIncarnation = false;
            }
        }
    }

    private void checkPermissions() {
        // Both fine and coarse location must be granted to show the my-location layer and button;
        // otherwise a request is made.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestAccessLocation();
        } else {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void requestAccessLocation() {
        Log.i("WOW", "ckeck->" + ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION));
        // A request is sent only when fine location is missing, so a grant of fine alone does not
        // start another request round.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ACCESS_LOCATION) {
            // Only the first result, fine location, is checked; checkPermissions then rechecks
            // both before enabling the location layer.
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void clearMap() {
        if (!checkReady()) {
            return;
        }

        mMap.clear();
    }

    protected boolean checkReady() {
        return mMap != null;
    }

    public void centerMap() {
        try {
            if (mMap != null && builder != null) {
                // builder.build throws when no point was included, and the bounds update throws
                // while the map has no size; either case lands in the catch.
                CameraUpdate updateCentralizee = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                mMap.animateCamera(updateCentralizee);
            }
        } catch (Exception e) {
            // Map not laid out yet: retry once the camera changes
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {
                    centerMap();
                    // The listener is cleared after the retry call returns, so the camera change
                    // triggers a single retry.
                    mMap.setOnCameraChangeListener(null);
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Without both location permissions the last location is not read.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;

            }

            Location userLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (userLocation != null) {
                // The position is kept only if updateUserLocation judges it better than the stored
                // one; exceptions from the client are swallowed.
                updateUserLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default click behavior.
        return false;
    }

    protected void addParagemToMap(Paragem paragem) {
        addParagemToMap(paragem, R.drawable.ic_paragem);
    }

    protected void addParagemToMap(Paragem paragem, int drawableId) {
        // Markers are added only once the map is ready; before that the stop is skipped and not
        // added to the bounds.
        if (!checkReady()) {
            return;
        }

        LatLng pos = new LatLng(paragem.getLatitude(), paragem.getLongitude());
        // The snippet holds the prefix and the stop id, for example busstop_12, which
        // getIdFromSnippet and the saved selection both read.
        markers.add(mMap.addMarker(new MarkerOptions()
                .position(pos)
                .title(paragem.getName())
                .snippet(MARKER_BUSSTOP + String.valueOf(paragem.getId()))
                .anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(drawableId))));
        builder.include(markers.get(markers.size() - 1).getPosition());
    }

    protected int getIdFromSnippet(Marker marker) {
        // For busstop_12, substring(8) gives 12; a null marker gives -1, and a snippet without a
        // number after the prefix throws.
        return marker != null ? Integer.valueOf(marker.getSnippet().substring(8)) : -1;
    }

    protected void hideProgress() {
        progress++;
        // Two calls are needed before the host activity, which must implement MyFragmentListener,
        // hides the horizontal progress bar.
        if (progress >= 2) {
            ((MyFragmentListener) getActivity()).hideHorizontalProgress();
        }
    }

    @Override
    public void onClick(View v) {
    }
}

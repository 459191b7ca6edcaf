/*
 * Map of every bus stop: the full stop list is fetched once or restored from saved state, drawn as
 * markers, and re-sorted by distance whenever a better user location arrives so the nearest stop
 * can be offered in a bottom button. Tapping a marker highlights it; tapping its info window or
 * the nearest button opens the stop's details screen. The map, markers, bounds builder and user
 * location come from MapFragment, and drawing waits until the map is ready and stops are loaded.
 */
package wow.com.transportescolectivosbarreiro.app.paragens;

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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetParagensAll;

public class Paragens extends MapFragment {
	private ArrayList<Paragem> paragens = new ArrayList<Paragem>();
	private WS_GetParagensAll ws_getParagensAll;
	private TextView fieldNearest;
	private LinearLayout btnNearest;
	private boolean firstLocation = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	paragens = new ArrayList<Paragem>();
    	if (savedInstanceState != null) {
			paragens = savedInstanceState.getParcelableArrayList("paragens");
			firstLocation = false;			//don't move the camera to the user location
		}
		
    	// The request is only prepared here; onStart executes it and shows the progress bar, and
    	// both callbacks hide it again.
    	if (paragens == null || paragens.size() == 0) {
			ws_getParagensAll = new WS_GetParagensAll(
					getActivity(), 
					new ListenerWebserviceResponse() {
						@Override
						public void onSuccess() {
							paragens = ws_getParagensAll.getParagens();
							
							displayParagens();
							
							((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
						}
						@Override
						public void onError(int errorCode, HashMap errorDetails) {
							((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
						}
					});
    	}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paragens, container, false);
		
		myOnCreateView(savedInstanceState, view);
		
		//nearest
		fieldNearest = (TextView) view.findViewById(R.id.paragens_field_nearest);
		btnNearest = (LinearLayout) view.findViewById(R.id.paragens_btn_nearest);
		btnNearest.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onStart() {
		setUpMapIfNeeded();
		
		// Redraws markers from an already loaded list when the map shows none; otherwise fetches
		// only if a request was prepared and nothing is loaded yet.
		if (paragens.size() > 0 && markers.size() == 0)							//already got the paragens
			displayParagens();
		else if (ws_getParagensAll != null && paragens.size() == 0) {
			((MyFragment.MyFragmentListener) getActivity()).showHorizontalProgress();
			ws_getParagensAll.execute();
		}
		
		super.onStart();
		
		// Reopens the info window of the marker that was selected before.
		if (lastMarkerClicked != null)
			lastMarkerClicked.showInfoWindow();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (ws_getParagensAll != null)
			ws_getParagensAll.cancelRequest(getActivity());
	}
	
	@Override
	/**
	* Sets the custom adapter and markers
	*/
	protected void setUpMap() {
		super.setUpMap();
		
		if (mMap != null)
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		
		displayParagens();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("paragens", paragens);
	}

	/**
	 * add paragens to map
	 */
	private void displayParagens() {
		if (checkReady() && paragens.size() > 0) {
			clearMap();
			// Starts a fresh bounds builder and marker list so repeated calls keep no markers or
			// bounds from a previous draw.
			builder = new LatLngBounds.Builder();
			markers.clear();
			
			for (Paragem p : paragens)
				addParagemToMap(p);
			
			if (userLocation != null)
				getNearesBusStop();
		}
	}

	/**
	 * renders the InfoWindow of a marker
	 */
	protected void render(Marker marker, View view) {
		((TextView) view.findViewById(R.id.infowindow_paragem_field_name)).setText(marker.getTitle());
	}

	protected void getNearesBusStop() {
		if (userLocation != null) {
			final Location paragemLocation = new Location("dummyprovider");
			// sets the distance to the location
			// then sorts by distance and shows the nearest one
			for (Paragem p : paragens) {
				paragemLocation.setLatitude(p.getLatitude());
				paragemLocation.setLongitude(p.getLongitude());
				// Distance in metres, truncated to int.
				p.setDistance((int) userLocation.distanceTo(paragemLocation));
			}

			Collections.sort(paragens, new Comparator<Paragem>() {
				@Override
				public int compare(Paragem p1, Paragem p2) {
					// Ascending by distance, so index 0 is the nearest: distances 120 and 45 put
					// the 45 m stop first.
					return p1.getDistance() - p2.getDistance();
				}
			});

			fieldNearest.setText(paragens.get(0).getName());
			showNearstBusStop();
		}
	}


	private void showNearstBusStop() {
		// Bottom padding equals the button height only when a nearest name is set, so the button
		// does not cover the map's own controls.
		mMap.setPadding(0, 0, 0, fieldNearest.getText().length() > 0 ? btnNearest.getHeight() : 0);
		btnNearest.setVisibility(fieldNearest.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void updateUserLocation(final Location location) {
		// Keeps only a location that Utils judges better than the current one, then recomputes the
		// nearest stop if stops are loaded.
		if (Utils.isBetterLocation(location, userLocation)) {
			userLocation = location;
			
			if (paragens.size() > 0)
				getNearesBusStop();
		}
		
		// Centres once on the first fix unless state was restored; later fixes leave the camera
		// alone.
		if (firstLocation && mMap != null) {
			firstLocation = false;
			mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
	}

	@Override
	/**
	 * Sets the marker icon selected or not
	 */
	public boolean onMarkerClick(Marker marker) {
		if (lastMarkerClicked != null)
			lastMarkerClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem));
		
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem_selected));

        lastMarkerClicked = marker;
        
        // Returning false keeps the map's default click handling, so the info window still opens.
        return false;
	}
	
	@Override
	/**
	 * set the last to initial icon
	 */
	public void onMapClick(final LatLng latLng) {
		if (lastMarkerClicked != null)
			lastMarkerClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem));
        lastMarkerClicked = null;
	}
	
	@Override
	public void onInfoWindowClick(final Marker marker) {
		try {			
			// The stop id is read from the marker's snippet; any failure is printed and the tap is
			// ignored.
			showDetailsParagem(getIdFromSnippet(marker));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showDetailsParagem(final int idParagem) {
		for (Paragem p : paragens) 
			if (p.getId() == idParagem) {
				onClickParagem(p);
				break;
			}
	}
	
	protected void onClickParagem(Paragem _paragem) {
		// Opens the details screen by an action built from two string resources, passing the stop
		// in a Bundle under EXTRA_INTENT as ParagemDetails expects.
		final Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_paragem_details));
        final Bundle b = new Bundle();
        b.putParcelable("paragem", _paragem);
		intent.putExtra(Intent.EXTRA_INTENT, b);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onClick(final View v) {
		// Index 0 is the nearest stop once getNearesBusStop has sorted the list.
		if (v.getId() == R.id.paragens_btn_nearest)
			onClickParagem(paragens.get(0));
		else
			super.onClick(v);
	}





	/**
	 * 
	 * Custom Info Window Adapter
	 *
	 */
	protected class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * One inflated view is reused for every marker; render rewrites its name each time.
		 */
		private final View mWindow = Paragens.this.getActivity().getLayoutInflater().inflate(R.layout.infowindow_paragem, null);

		public CustomInfoWindowAdapter() {}

		@Override
		public View getInfoWindow(final Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(final Marker marker) {
			// Not consulted while getInfoWindow returns a view.
			return null;
		}
	}
}

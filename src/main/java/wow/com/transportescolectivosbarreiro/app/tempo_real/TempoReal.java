/*
 * Adapts the live map to its own screen: it inflates the layout, shows a horizontal progress bar
 * that each successful poll hides, centres the camera on the user's first location fix and opens
 * the route details screen from a button.
 */
package wow.com.transportescolectivosbarreiro.app.tempo_real;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;

public class TempoReal extends MainTempoReal {

    private boolean firstLocation = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tempo_real, container, false);

        myOnCreateView(savedInstanceState, rootView);

        rootView.findViewById(R.id.em_tempo_real_btn_route).setOnClickListener(this);

        ((MyFragment.MyFragmentListener) getActivity()).showHorizontalProgress();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() != R.id.em_tempo_real_btn_route) {
            super.onClick(v);
        } else {
            // The action string is built from two string resources. The selected vehicle's route
            // id goes in a Bundle under EXTRA_INTENT with key "route", where TempoRealDetails
            // reads it.
            Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_em_tempo_real_details));
            Bundle extras = new Bundle();
            extras.putInt("route", getVehicle(lastMarkerClicked).getIdRoute());
            intent.putExtra(Intent.EXTRA_INTENT, extras);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void onSuccessGetVehicles() {
        super.onSuccessGetVehicles();

        ((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
    }

    @Override
    protected void updateUserLocation(Location location) {
        super.updateUserLocation(location);

        // Only the first fix moves the camera, so later fixes don't pull the view away from where
        // the user has panned.
        if(firstLocation) {
            firstLocation = false;

            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }

    }
}

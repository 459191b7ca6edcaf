/*
 * Lets the user pick one route endpoint on a map while the opposite endpoint is shown as a pin,
 * then reports the result through ChooseOnMapListener. The fragment has two modes. In choosing
 * mode the top bar, marker icon and bottom bar are visible. In viewing mode they are hidden and
 * both points are drawn as markers. setPoints enters choosing mode, while updatePoint, and confirm
 * or back in dual-pane layouts, return to viewing mode. Throughout, a point with a zero latitude
 * or longitude is treated as having no position.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Point;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;

public class PercursosChooseOnMapFragment extends MapFragment implements View.OnClickListener {

    private ChooseOnMapListener listener;

    private LinearLayout layoutTop, layoutBottom;
    private TextView fieldChoose;
    private ImageView iconMarker;

    /**
     * The point being chosen or edited; other is the opposite endpoint, shown only as a reference
     * pin while choosing.
     */
    private Point point;
    private Point other;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.percursos_choose_on_map_fragment, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        layoutTop = (LinearLayout) view.findViewById(R.id.layout_top);
        fieldChoose = (TextView) view.findViewById(R.id.field_choose);
        iconMarker = (ImageView) view.findViewById(R.id.icon_marker);
        layoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);

        // call from superclass after all components have been set up
        myOnCreateView(savedInstanceState, view);

        // Restored points replace anything setPoints stored before the view was recreated.
        if (savedInstanceState != null) {
            point = savedInstanceState.getParcelable("POINT");
            other = savedInstanceState.getParcelable("OTHER");
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (mMap != null) {
            addOtherPin();
            // A GONE top bar means viewing mode, so the chosen point is drawn too and the camera
            // fits both; in choosing mode only the other pin is drawn and the camera sits on
            // point.
            if (layoutTop.getVisibility() == View.GONE) {
                addMarker(point);
                centerMap();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("POINT", point);
        outState.putParcelable("OTHER", other);
    }

    @Override
    public void centerMap() {
        // Fitting the camera needs two real positions; if either point is null or has a zero
        // coordinate, the camera stays where it is.
        if (point != null && point.getLatLng().latitude != 0 && point.getLatLng().longitude != 0
                && other != null && other.getLatLng().latitude != 0 && other.getLatLng().longitude != 0) {
            super.centerMap();
        }
    }

    public void updatePoint(Point point) {
        // A fresh bounds builder, so the bounds cover only the markers drawn below and not those
        // from an earlier pass.
        builder = new LatLngBounds.Builder();
        setComponentsVisibility(View.GONE);

        // Matching is by id: an incoming point replaces the slot holding the same id, or else
        // fills the first empty slot. For example, with point holding id 1 and other null, an id 2
        // becomes other. If both slots hold other ids, the argument is dropped.
        if (this.point != null && point.getId() == this.point.getId()) {
            this.point = point;
        } else if (other != null && point.getId() == other.getId()) {
            other = point;
        } else if (this.point == null) {
            this.point = point;
        } else if (other == null) {
            other = point;
        }

        // Everything is redrawn so a moved point leaves no stale marker behind.
        mMap.clear();
        if (this.point != null && this.point.getLatLng().latitude != 0 && this.point.getLatLng().longitude != 0) {
            addMarker(this.point);
        }
        if (other != null && other.getLatLng().latitude != 0 && other.getLatLng().longitude != 0) {
            addMarker(other);
        }

        centerMap();
    }

    public void setPoints(Point point, Point other) {
        this.point = point;
        this.other = other;

        // fieldChoose is null until onCreateView runs; before that only the fields are stored, and
        // onMapReady uses them later.
        if (fieldChoose != null) {
            fieldChoose.setText(point.getLabel());
            iconMarker.setImageResource(point.getIcon());

            addOtherPin();
            setComponentsVisibility(View.VISIBLE);
        }
    }

    private void addOtherPin() {
        if (mMap != null) {
            // Clearing leaves only other visible; the camera then moves to point at zoom 16 so
            // choosing starts from its current position.
            mMap.clear();
            addMarker(other);
            if (point != null && point.getLatLng().latitude != 0 && point.getLatLng().longitude != 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point.getLatLng(), 16));
            }
        }
    }

    private void addMarker(Point point) {
        if (point != null) {
            if (point.getLatLng().latitude != 0 && point.getLatLng().longitude != 0) {
                mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(point.getIcon()))
                        .position(point.getLatLng())
                        .title("").snippet(""));

                // Each drawn marker also widens the inherited bounds builder.
                builder.include(point.getLatLng());
            }
        }
    }

    public void setListener(ChooseOnMapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBack();
                break;
            case R.id.btn_ok:
                onClickConfirm();
                break;
        }
    }

    private void onClickConfirm() {
        // The chosen position is the camera target, the centre of the map view, not a tapped
        // location.
        point.setLatLng(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));
        listener.onClickOk(point);

        // In dual-pane layouts this fragment stays on screen, so it leaves choosing mode itself:
        // it draws the point, hides the controls and fits both points.
        if (getResources().getBoolean(R.bool.dual_pane)) {
            addMarker(point);
            setComponentsVisibility(View.GONE);
            centerMap();
        }
    }

    private void onClickBack() {
        // Back leaves point's coordinates unchanged, so in dual pane its previous position is what
        // gets redrawn.
        listener.onClickBack();

        if (getResources().getBoolean(R.bool.dual_pane)) {
            addMarker(point);
            setComponentsVisibility(View.GONE);
            centerMap();
        }
    }

    private void setComponentsVisibility(int visibility) {
        layoutTop.setVisibility(visibility);
        iconMarker.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

}

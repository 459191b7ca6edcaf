/*
 * Draws a planned route on the map provided by MapFragment. Each section that has coordinates
 * becomes a coloured polyline and a pin at its first coordinate, the last coordinate of the last
 * section gets an end pin, and the camera is then centred. The route may arrive before or after
 * the map exists, so both setRouteResult and onStart call displayRoute, which does nothing until
 * both the map and the route are set. Each pin stores its section index as its snippet, and the
 * end pin stores -1. onMarkerClick and the info window adapter read that index back to decide what
 * to show.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.RouteResult;
import wow.com.transportescolectivosbarreiro.app.data.RouteSection;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;

public class PercursoDetailsMapFragment extends MapFragment implements View.OnClickListener {
    private RouteResult routeResult;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.percurso_details_map, container, false);

        myOnCreateView(savedInstanceState, view);

        return view;
    }


    @Override
    public void onStart() {
        // The map is set up before super.onStart and displayRoute, so mMap is available when the
        // route is drawn.
        setUpMapIfNeeded();
        super.onStart();

        displayRoute();
    }


    @Override
    protected void setUpMap() {
        super.setUpMap();

        if (mMap != null) {
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        }
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true consumes the click, so the end pin (snippet "-1") opens no info window.
        // Section pins return false and let the map open the window built by
        // CustomInfoWindowAdapter.
        return marker.getSnippet().equals("-1");
    }


    /**
     * This may be called before the map exists, in which case displayRoute returns early and
     * onStart draws the route later.
     */
    public void setRouteResult(RouteResult routeResult) {
        this.routeResult = routeResult;

        displayRoute();
    }


    public void zoomAt(LatLng position) {
        CameraUpdate update = CameraUpdateFactory.newLatLng(position);
        // mMap is used without a null check, so call this only after the map has been set up.
        mMap.animateCamera(update);
    }


    private void displayRoute() {
        if (mMap == null || routeResult == null) {
            return;
        }

        markers.clear();

        if (checkReady()) {
            clearMap();

            // A new bounds builder is made for each draw, so only this route's coordinates are
            // collected.
            builder = new LatLngBounds.Builder();

            for (int i = 0; i < routeResult.getRouteSections().size(); i++) {
                RouteSection section = routeResult.getRouteSections().get(i);

                // Sections with no coordinates get no line and no pin, but i still advances, so
                // pin indices keep matching positions in the section list.
                if (section.getCoordinates().size() > 0) {
                    // The colour is chosen by operator: TCB sections use tcb, pedestrian sections
                    // use pedestrian, and any other operator uses others.
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(15)
                            .color(getResources().getColor(section.getOperator().getId() == Operator.ROUTE_TCB ? R.color.tcb : section.getOperator().getId() == Operator.ROUTE_PEDESTRIAN ? R.color.pedestrian : R.color.others))
                            .geodesic(true);
                    polylineOptions.addAll(section.getCoordinates());
                    mMap.addPolyline(polylineOptions);

                    for (LatLng coordinate : section.getCoordinates()) {
                        builder.include(coordinate);
                    }

                    // The first section always gets the start pin whatever its operator. For
                    // sections walk, TCB, walk, the pins are start, tcb, pedestrian, plus the end
                    // pin added below.
                    int icon = i == 0 ? R.drawable.ic_pin_start : section.getOperator().getId() == Operator.ROUTE_TCB ? R.drawable.ic_pin_tcb : section.getOperator().getId() == Operator.ROUTE_PEDESTRIAN ? R.drawable.ic_pin_pedestrian : R.drawable.ic_pin_others;
                    addPin(section.getCoordinates().get(0), icon, i);
                }
            }
            if (routeResult.getRouteSections().size() > 0) {
                // The end pin goes on the last coordinate of the last section, and only if that
                // section has coordinates. Its index is -1 so it never maps to a section.
                if (routeResult.getRouteSections().get(routeResult.getRouteSections().size() - 1).getCoordinates().size() > 0) {
                    addPin(routeResult.getRouteSections().get(routeResult.getRouteSections().size() - 1).getCoordinates().get(routeResult.getRouteSections().get(routeResult.getRouteSections().size() - 1).getCoordinates().size() - 1), R.drawable.ic_pin_end, -1);
                }
            }

            centerMap();
        }
    }


    private void addPin(LatLng latLng, int icon, int i) {
        // A coordinate with zero latitude or longitude gets no pin, although its polyline and
        // bounds still include it.
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(icon)).position(latLng).title("").snippet(String.valueOf(i)));
    }


    /**
     * Inflates one window view once and refills it for every marker, hiding each row whose value
     * is empty.
     */
    protected class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow;
        private SimpleDateFormat sdfDate;
        private SimpleDateFormat sdfHour;

        private LinearLayout layoutStage;
        private TextView fieldStage;

        private LinearLayout layoutDate;
        private TextView fieldDate;

        private LinearLayout layoutHour;
        private TextView fieldHour;

        private LinearLayout layoutWaitingTime;
        private TextView fieldWaitingTime;

        private LinearLayout layoutDescription;
        private TextView fieldDescription;

        private LinearLayout layoutPrice;
        private TextView fieldPrice;


        public CustomInfoWindowAdapter() {
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.infowindow_section, null);

            sdfDate = new SimpleDateFormat("dd/MM/yyyy");
            sdfHour = new SimpleDateFormat("HH:mm");

            layoutStage = (LinearLayout) mWindow.findViewById(R.id.layout_stage);
            fieldStage = (TextView) mWindow.findViewById(R.id.field_stage);
            layoutDate = (LinearLayout) mWindow.findViewById(R.id.layout_date);
            fieldDate = (TextView) mWindow.findViewById(R.id.field_date);
            layoutHour = (LinearLayout) mWindow.findViewById(R.id.layout_hour);
            fieldHour = (TextView) mWindow.findViewById(R.id.field_hour);
            layoutWaitingTime = (LinearLayout) mWindow.findViewById(R.id.layout_waiting_time);
            fieldWaitingTime = (TextView) mWindow.findViewById(R.id.field_waiting_time);
            layoutDescription = (LinearLayout) mWindow.findViewById(R.id.layout_description);
            fieldDescription = (TextView) mWindow.findViewById(R.id.field_description);
            layoutPrice = (LinearLayout) mWindow.findViewById(R.id.layout_price);
            fieldPrice = (TextView) mWindow.findViewById(R.id.field_price);
        }


        @Override
        public View getInfoWindow(final Marker marker) {
            // The index comes back from the snippet set in addPin. If it is out of range, the view
            // is returned with whatever the previous marker filled in.
            int index = Integer.valueOf(marker.getSnippet());
            if (0 <= index && index < routeResult.getRouteSections().size()) {
                RouteSection section = routeResult.getRouteSections().get(index);

                // Stage numbers are one-based, so section 0 shows as stage 1.
                setValue(layoutStage, fieldStage, String.valueOf(index + 1));
                setValue(layoutDate, fieldDate, sdfDate.format(section.getBeginDateTime().getTime()));
                setValue(layoutHour, fieldHour, sdfHour.format(section.getBeginDateTime().getTime()));
                setValue(layoutWaitingTime, fieldWaitingTime, section.getWaitingTime());
                setValue(layoutDescription, fieldDescription, section.getDescription());
                // The price is formatted as pt-PT currency. A price of zero or less gives an empty
                // string, which hides the price row.
                setValue(layoutPrice, fieldPrice, section.getPrice() > 0 ? NumberFormat.getCurrencyInstance(new Locale("pt", "PT")).format(section.getPrice()) : "");
            }

            return mWindow;
        }


        @Override
        public View getInfoContents(final Marker marker) {
            // Because getInfoWindow always returns a view, the map never asks for these contents.
            return null;
        }


        private void setValue(LinearLayout layout, TextView textView, String value) {
            // An empty value hides the whole row, label included. The value must not be null,
            // since length() is called on it.
            layout.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
            textView.setText(value);
        }
    }
}

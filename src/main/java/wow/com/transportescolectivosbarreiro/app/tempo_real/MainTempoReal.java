/*
 * Shows live vehicle positions on a map and keeps them current by polling. A Handler posts a
 * Runnable that starts the WS_GetVehicles request, and each reply, success or error, schedules the
 * next run 10 s later. onResume starts this chain and onPause and onDestroy stop it.
 * displayVehicles matches the inherited markers list to the vehicles list by the id carried in
 * each marker snippet, then removes, moves (with a 500 ms animation) or adds markers. Tapping a
 * marker swaps in a selected icon, tracked in lastMarkerClicked, and fills a details panel;
 * tapping the map restores the icon and hides the panel.
 */
package wow.com.transportescolectivosbarreiro.app.tempo_real;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Vehicle;
import wow.com.transportescolectivosbarreiro.common.fragments.MapFragment;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_GetVehicles;

public class MainTempoReal extends MapFragment {

    /**
     * Latest vehicles from the service, also saved to and restored from the instance state so
     * markers can be redrawn without waiting for a poll.
     */
    protected ArrayList<Vehicle> vehicles;
    protected SimpleDateFormat sdf;

    protected WS_GetVehicles ws_getVehicles;
    protected Runnable runnable;
    protected Handler handler;

    // Fields
    protected LinearLayout layoutVehicleDetails;
    protected TextView fieldNumber;
    protected TextView fieldName;
    protected TextView fieldTotal;
    protected TextView fieldStart;
    protected TextView fieldEnd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vehicles = new ArrayList<>();
        // Formats times as hours and minutes for the details panel, in the locale named by a
        // string resource.
        sdf = new SimpleDateFormat("HH:mm", new Locale(getString(R.string.locale)));

        if (savedInstanceState != null) {
            vehicles = savedInstanceState.getParcelableArrayList("vehicles");
        }

        // The Runnable only starts a request; the next post comes from the reply listener, so
        // requests run one after another. It reads ws_getVehicles only when run, and that field is
        // assigned below before any post can happen.
        runnable = new Runnable() {
            @Override
            public void run() {
                ws_getVehicles.execute();
            }
        };

        // Created in onCreate, so it uses the main thread's looper and both polls and animations
        // run where map and view updates are allowed.
        handler = new Handler();

        ws_getVehicles = new WS_GetVehicles(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                onSuccessGetVehicles();
            }

            @Override
            public void onError(int typeError, HashMap error) {
                ((MyFragment.MyFragmentListener) getActivity()).hideHorizontalProgress();
                // A failed poll is tried again at the next interval.
                handler.postDelayed(runnable, 10000);
            }
        });
    }

    protected void onSuccessGetVehicles () {

        vehicles = ws_getVehicles.getVehicles();
        displayVehicles();

        // The next poll is scheduled 10 s after each reply, empty or not, so only one request is
        // in flight at a time.
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void myOnCreateView(Bundle savedInstanceState, View rootView) {
        super.myOnCreateView(savedInstanceState, rootView);

        layoutVehicleDetails = (LinearLayout) rootView.findViewById(R.id.em_tempo_real_details);
        fieldNumber = (TextView) rootView.findViewById(R.id.em_tempo_real_field_number);
        fieldName = (TextView) rootView.findViewById(R.id.em_tempo_real_field_name);
        fieldTotal = (TextView) rootView.findViewById(R.id.em_tempo_real_field_total);
        fieldStart = (TextView) rootView.findViewById(R.id.em_tempo_real_field_start_time);
        fieldEnd= (TextView) rootView.findViewById(R.id.em_tempo_real_field_end_time);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("vehicles", vehicles);
    }

    @Override
    public void onStart() {

        setUpMapIfNeeded();

        // Vehicles kept from a saved state or an earlier start but no markers means the map was
        // rebuilt, so markers are redrawn at once instead of after the next poll.
        if (vehicles.size() > 0 && markers.size() == 0) {
            displayVehicles();
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first leaves a single poll chain even if a post is still queued; a delay of 0
        // fetches right away on return.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A request still on its way is dropped too, so its reply schedules no poll beside the
        // one onResume starts.
        handler.removeCallbacks(runnable);
        ws_getVehicles.cancelRequest(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(runnable);

        if (ws_getVehicles != null) {
            ws_getVehicles.cancelRequest(getActivity());
        }
    }

    protected void displayVehicles () {

        // An empty list still removes the markers of the buses that have gone.
        if(!checkReady()) {
            return;
        }

        // Remove markers from map that have no vehicle associated
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).getSnippet().startsWith(MARKER_VEHICLE)) {
                boolean match = false;
                for (Vehicle vehicle : vehicles) {
                    if (getIdFromSnippet(markers.get(i)) == vehicle.getId()) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    // If the marker going away is the selected one, the selection and details
                    // panel are cleared first.
                    if(lastMarkerClicked != null && lastMarkerClicked.getSnippet().equals(markers.get(i).getSnippet())) {
                        onMapClick(null);
                    }
                    markers.get(i).remove();
                    markers.remove(i);
                }
            }
        }

        // Move existing vehicle markers and add the missing ones
        for (Vehicle vehicle : vehicles) {

            boolean match = false;
            for (Marker marker : markers) {
                if (getIdFromSnippet(marker) == vehicle.getId()) {
                    match = true;
                    // Only a changed position starts an animation and icon refresh, so a bus that
                    // hasn't moved keeps its icon.
                    if (marker.getPosition().latitude != vehicle.getLatitude() || marker.getPosition().longitude != vehicle.getLongitude()) {
                        updateVehiclePosition(marker, vehicle);
                    }
                    break;
                }
            }

            if (!match) {
                addVehicleToMap(vehicle);
            }
        }
    }

    protected void addVehicleToMap (Vehicle vehicle) {
        if(checkReady()) {
            LatLng position = new LatLng(vehicle.getLatitude(), vehicle.getLongitude());
            // The title holds the route number, reused as icon text when the marker is selected;
            // the snippet is MARKER_VEHICLE plus the id, which getIdFromSnippet reads back to pair
            // markers with vehicles. Anchor 0.5, 0.5 centres the icon on the position.
            markers.add(mMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title(String.valueOf(vehicle.getNumCarreira()))
                            .snippet(MARKER_VEHICLE + String.valueOf(vehicle.getId()))
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(getMarkerDirection(vehicle.getDirection(), false), String.valueOf(vehicle.getNumCarreira()))))
            ));
            builder.include(markers.get(markers.size() - 1).getPosition());
        }
    }

    /**
     * Returns a copy of the drawable with the text drawn in its centre; the copy is made mutable
     * because a Canvas can only draw on a mutable bitmap. For yPos, a 60 px tall bitmap with
     * ascent −30 and descent 8 gives 30 − (−22 / 2) = 41, the baseline that centres the glyphs
     * vertically.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(getActivity(), 14));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        // Text that would leave less than 2 px on each side drops to 7 dp; it isn't measured again
        // after that.
        if (textRect.width() >= canvas.getWidth() - 4) {
            paint.setTextSize(convertToPixels(getActivity(), 7));
        }

        int xPos = (canvas.getWidth() / 2) - 2;
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);

        return bm;

    }

    /**
     * Rounds dp times screen density to the nearest pixel: 14 dp at density 2.625 is 36.75 + 0.5 =
     * 37.25, giving 37.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    public void updateVehiclePosition (final Marker marker, final Vehicle vehicle) {

        // Animation
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        Projection proj = mMap.getProjection();
        // The start point is the marker position taken to screen coordinates and back, so it snaps
        // to the pixel grid of the current projection.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        // The icon is redrawn for the new heading before the move starts, keeping the selected
        // look when this vehicle is the one last clicked.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(getMarkerDirection(vehicle.getDirection(), vehicle.getId() == getIdFromSnippet(lastMarkerClicked)), String.valueOf(vehicle.getNumCarreira()))));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is elapsed / 500 ms, at most 1. The chain stops once t reaches 1.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                // Linear blend: at t = 0.25 the marker sits a quarter of the way from the start
                // point to the vehicle's position.
                double lng = t * vehicle.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * vehicle.getLatitude() + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });

    }


    /**
     * Finds the vehicle whose id matches the marker snippet; with no match it returns a new
     * Vehicle rather than null, so the detail fields show its default values.
     */
    protected Vehicle getVehicle (Marker marker) {

        int id = getIdFromSnippet(marker);

        for (Vehicle v : vehicles) {
            if (v.getId() == id) {
                return v;
            }
        }

        return new Vehicle();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // The previous marker is restored first, so at most one marker shows a selected icon.
        updateLastMarkerClicked();

        if(marker.getSnippet().startsWith(MARKER_VEHICLE)) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(getMarkerDirection(getVehicle(marker).getDirection(), true), marker.getTitle())));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem_selected));
        }

        lastMarkerClicked = marker;

        displayDetails(marker);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

        // Returning true consumes the click so the map's default marker handling doesn't run; the
        // camera move above takes its place.
        return true;
    }

    /**
     * Puts the unselected icon back on lastMarkerClicked: vehicle markers are redrawn from their
     * vehicle's heading and their title, other markers get ic_paragem. lastMarkerClicked itself is
     * left as is unless restoring throws.
     */
    private void updateLastMarkerClicked() {
        try {
            if(lastMarkerClicked != null) {
                lastMarkerClicked.setIcon(lastMarkerClicked.getSnippet().startsWith(MARKER_VEHICLE) ?
                        BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(getMarkerDirection(getVehicle(lastMarkerClicked).getDirection(), false), lastMarkerClicked.getTitle())) :
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_paragem));
            }
        } catch (Exception e) {
            // If restoring the icon throws, the selection is cleared through onMapClick, without
            // restoring that icon again.
            lastMarkerClicked = null;
            onMapClick(null);
        }
    }

    protected void displayDetails(Marker marker) {

        Vehicle vehicle = getVehicle(marker);

        diplayVehicleDetails(vehicle);
    }

    private void diplayVehicleDetails(Vehicle vehicle) {
        fieldNumber.setText(String.valueOf(vehicle.getNumCarreira()));
        fieldName.setText(vehicle.getRouteName());
        fieldTotal.setText(getTotal(vehicle.getTotalDuration()));
        fieldStart.setText(sdf.format(vehicle.getDepartureDate().getTime()));
        fieldEnd.setText(sdf.format(vehicle.getArrivalDate().getTime()));

        // Bottom padding equal to the panel height keeps the map's controls and camera centre
        // above the panel. onMapClick hides the panel as INVISIBLE, not GONE, so it stays laid out
        // and getHeight keeps its size.
        mMap.setPadding(0, 0, 0, layoutVehicleDetails.getHeight());
        layoutVehicleDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Turns seconds into an HH:mm string by adding them to a calendar set to midnight: 3900 s
     * gives 01:05. Only the time of day is formatted, so 90000 s (25 h) shows 01:00.
     */
    private String getTotal(int totalDuration) {

        Calendar cal = new GregorianCalendar();
        cal.set(0,0,0,0,0,0);
        cal.add(Calendar.SECOND, totalDuration);

        return sdf.format(cal.getTime());
    }

    /**
     * latLng isn't read, so the calls inside this class pass null just to clear the selection.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (lastMarkerClicked != null) {
            updateLastMarkerClicked();
        }

        lastMarkerClicked = null;

        mMap.setPadding(0,0,0,0);
        layoutVehicleDetails.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a heading in degrees to one of six 60° sectors: 130 falls in [120, 180) and gives
     * ic_marker3. Values below 0 or from 300 up take the last branch.
     */
    private int getMarkerDirection(double direction, boolean selected) {
        if (direction >= 0 && direction < 60) {
            return selected ? R.drawable.ic_marker1_selected : R.drawable.ic_marker1;
        } else if (direction >= 60 && direction < 120) {
            return selected ? R.drawable.ic_marker2_selected : R.drawable.ic_marker2;
        } else if (direction >= 120 && direction < 180) {
            return selected ? R.drawable.ic_marker3_selected : R.drawable.ic_marker3;
        } else if (direction >= 180 && direction < 240) {
            return selected ? R.drawable.ic_marker4_selected : R.drawable.ic_marker4;
        } else if (direction >= 240 && direction < 300) {
            return selected ? R.drawable.ic_marker5_selected : R.drawable.ic_marker5;
        } else {
            return selected ? R.drawable.ic_marker6_selected : R.drawable.ic_marker6;
        }
    }

}

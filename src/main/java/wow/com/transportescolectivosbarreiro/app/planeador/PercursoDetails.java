/*
 * Shows one planned route between two points. It reads the start point, end point and departure
 * time from the launching intent, then either restores a RouteResult from saved state or requests
 * one through WS_GetRoute. A result with sections goes to the map fragment, and displayDetails
 * fills the summary fields and the step list. An empty result shows the no-results layout instead,
 * and the loading layout is hidden in both cases. Views are looked up before getRoute or
 * displayRoute runs, since both paths end by writing to them.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Point;
import wow.com.transportescolectivosbarreiro.app.data.RouteResult;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.transporlis.WS_GetRoute;

/**
 * Class used to display the route details
 *
 */
public class PercursoDetails extends MainActivity {

    /**
     * Keys for values in the intent's argument bundle; ARG_ROUTE_RESULT is used for the
     * saved-instance state instead.
     */
    public static final String ARG_START = "start";
    public static final String ARG_END = "end";
    public static final String ARG_DATE = "date";
    public static final String ARG_ROUTE_RESULT = "routeResult";

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private PercursoDetailsMapFragment percursoDetailsMapFragment;
    private ImageView iconCollapse;
    private TextView fieldOrigin, fieldDestination, fieldDepartureTime, fieldArrivalTime, fieldTransfers,  fieldDuration, fieldPrice, fieldDistance;
    private RecyclerView list;

    /**
     * Kept as a field so the success callback can read the result from it and onDestroy can cancel
     * it.
     */
    private WS_GetRoute ws_getRoute;

    private Point start, end;
    /**
     * Departure time in epoch milliseconds; it stays 0 if the intent carried no argument bundle or
     * no date.
     */
    private long date;
    /**
     * Null until a saved result is restored or the request answers; onSaveInstanceState stores
     * whatever it holds.
     */
    private RouteResult routeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.percurso_details);
        setToolBar(true);

        // get start and end points
        Intent intent = getIntent();
        if (intent != null) {
            // The arguments arrive as a Bundle nested under Intent.EXTRA_INTENT, not as direct
            // extras; if it is missing, start and end stay null.
            Bundle args = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (args != null) {
                start = args.getParcelable(ARG_START);
                end = args.getParcelable(ARG_END);
                date = args.getLong(ARG_DATE);
            }
        }

        percursoDetailsMapFragment = (PercursoDetailsMapFragment) getSupportFragmentManager().findFragmentById(R.id.percurso_details_map_fragment);

        // configure the expandable menu
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Layouts without the sliding panel hide the collapse icon instead of getting a slide
        // listener.
        if (slidingUpPanelLayout != null) {
            // A height of zero keeps the panel hidden until displayDetails sets it to 100 dp for a
            // route with sections.
            slidingUpPanelLayout.setPanelHeight(0);
            iconCollapse = (ImageView) findViewById(R.id.icon_collapse);
            slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // Only the settled COLLAPSED and EXPANDED states switch the icon; intermediate
                    // states leave it unchanged.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                        iconCollapse.setImageResource(R.drawable.ic_expand);
                    else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                        iconCollapse.setImageResource(R.drawable.ic_collapse);
                }
            });
        } else
            findViewById(R.id.icon_collapse).setVisibility(View.GONE);

        fieldOrigin = (TextView) findViewById(R.id.field_origin);
        fieldDestination = (TextView) findViewById(R.id.field_destination);
        fieldDepartureTime = (TextView) findViewById(R.id.field_departure_time);
        fieldArrivalTime = (TextView) findViewById(R.id.field_arrival_time);
        fieldTransfers = (TextView) findViewById(R.id.field_transfers);
        fieldDuration = (TextView) findViewById(R.id.field_duration);
        fieldPrice = (TextView) findViewById(R.id.field_price);
        fieldDistance = (TextView) findViewById(R.id.field_distance);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));

        // A result saved before the activity was recreated is reused, so no new request is made.
        if (savedInstanceState != null)
            routeResult = savedInstanceState.getParcelable(ARG_ROUTE_RESULT);

        if (routeResult == null)
            getRoute();
        else
            displayRoute();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelable(ARG_ROUTE_RESULT, routeResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a request started by getRoute exists to cancel; a restored result never creates
        // one.
        if (ws_getRoute != null)
            ws_getRoute.cancelRequest(this);
    }

    /**
     * Call the webservice to get the route result
     */
    private void getRoute() {
        ws_getRoute = new WS_GetRoute(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                routeResult = ws_getRoute.getRouteResult();
                displayRoute();
            }

            @Override
            public void onError(int code, HashMap errorMsgs) {
                // On any error, an empty RouteResult replaces the result and goes through the same
                // display path as a success.
                routeResult = new RouteResult();
                displayRoute();
            }
        });

        try {
            // Timestamp pattern for dateAndTime: local time with a literal T separator and no
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            JSONObject params = new JSONObject();
            params.put("language", getString(R.string.language));

            // The start point is sent as a Longitude/Latitude object under begin, while the end
            // point is nested one level deeper, under endPoints.Coordinate.
            JSONObject begin = new JSONObject();
            begin.put("Longitude", start.getLatLng().longitude);
            begin.put("Latitude", start.getLatLng().latitude);
            params.put("begin", begin);

            JSONObject endCoord = new JSONObject();
            endCoord.put("Longitude", end.getLatLng().longitude);
            endCoord.put("Latitude", end.getLatLng().latitude);
            JSONObject endObj = new JSONObject();
            endObj.put("Coordinate", endCoord);
            params.put("endPoints", endObj);

            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(date);
            // The stored milliseconds are formatted in the default time zone.
            params.put("dateAndTime", sdf.format(cal.getTime()));
            params.put("isDepartureTime", true);

            JSONObject travelModes = new JSONObject();
            JSONArray arrTravelModes = new JSONArray();
            arrTravelModes.put("All");
            travelModes.put("TravelMode", arrTravelModes);
            params.put("travelModes", travelModes);

            // An empty operatorIds array is sent, together with the single travel mode All.
            JSONArray ops = new JSONArray();
            params.put("operatorIds", ops);

            params.put("routeMode", "LessStopOvers");
            params.put("avoidAffectedLines", false);

            ws_getRoute.setParams(params);
        } catch (JSONException e) {
        }

        // Runs after the try block whether or not every parameter was put before an exception.
        ws_getRoute.execute();
    }

    /**
     * Display the route result (map and list)
     */
    private void displayRoute() {
        // A result with no sections only reveals the no-results layout; the map and the panel are
        // left untouched.
        if (routeResult.getRouteSections().size() > 0) {
            percursoDetailsMapFragment.setRouteResult(routeResult);
            displayDetails();
        } else
            findViewById(R.id.layout_no_results).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    /**
     * Send the route data to the sliding panel to be displayed
     */
    private void displayDetails() {
        if (slidingUpPanelLayout != null)
            slidingUpPanelLayout.setPanelHeight((int) Utils.convertDpToPixel(100, this));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Distance uses pt-PT number separators with an m suffix; the price uses the pt-PT
        // currency format and stays blank when zero or negative.
        NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "PT"));

        fieldOrigin.setText(start.getAddress());
        fieldDestination.setText(end.getAddress());
        fieldDepartureTime.setText(sdf.format(routeResult.getBeginDateTime().getTime()));
        fieldArrivalTime.setText(sdf.format(routeResult.getEndDateTime().getTime()));
        fieldTransfers.setText(String.valueOf(routeResult.getStopOvers()));
        fieldDuration.setText(getDuration());
        fieldPrice.setText(routeResult.getPrice() > 0 ? NumberFormat.getCurrencyInstance(new Locale("pt", "PT")).format(routeResult.getPrice()) : "");
        fieldDistance.setText(nf.format(routeResult.getDistance()) + " m");

        // A new anonymous AdapterSteps over the route's sections; on smartphone configurations a
        // step tap collapses the panel before the map fragment zooms to the coordinate.
        list.setAdapter(new AdapterSteps(this, routeResult.getRouteSections(), start.getAddress(), end.getAddress()) {
            @Override
            public void onClickSection(LatLng coord) {
                if (getResources().getBoolean(R.bool.is_smartphone))
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                percursoDetailsMapFragment.zoomAt(coord);
            }
        });
    }

    private String getDuration() {
        long diffMilliseconds = routeResult.getEndDateTime().getTimeInMillis() - routeResult.getBeginDateTime().getTimeInMillis();
        int hours = (int) TimeUnit.MILLISECONDS.toHours(diffMilliseconds);
        // Minutes are the remainder after whole hours: a 5,400,000 ms span gives 1 hour and 90 -
        // 60 = 30 minutes, shown as 1 h 30 min.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diffMilliseconds) - hours * 60;
        // With at least one whole hour the minutes always print, even 0 (2 h 0 min); spans under
        // one minute, such as 45 seconds, and negative spans fall back to the less-than-a-minute
        // string.
        return hours > 0 ? hours + " h " + minutes + " min" : (minutes > 0 ? minutes + " min" : getString(R.string.menos_um_minuto));
    }
}

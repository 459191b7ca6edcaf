/*
 * Shows the user's bike trip history and totals, fetched by WS_RoutesMy. onCreate starts the
 * request with a loading indicator. On success, displayStatistics reads everything from the
 * Estatisticas singleton and fills the screen. It rebuilds the last-trips list with addBikeTrip
 * rows and the two top-station lists with addTopStation rows, and sets the totals. Durations go
 * through getTime and distances through readableDistance. Errors are ignored.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.BikeTopStation;
import wow.com.transportescolectivosbarreiro.app.data.BikeTrip;
import wow.com.transportescolectivosbarreiro.app.data.Estatisticas;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen.WS_RoutesMy;

public class Statistics extends MainActivity {

    // ******************************************************
    // Attributes
    // ******************************************************

    private LayoutInflater mInflater;
    /**
     * Day/month/year pattern for trip dates, created once in onCreate and shared by every trip
     * row.
     */
    private SimpleDateFormat sdf;
    private WS_RoutesMy ws_routesMy;
    private FrameLayout layoutLoading;

    // ******************************************************
    // Lifecycle
    // ******************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);
        setToolBar(true);
        mInflater = LayoutInflater.from(this);
        sdf = new SimpleDateFormat("dd/MM/yyyy");

        ws_routesMy = new WS_RoutesMy(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                displayStatistics();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {

            }
        });

        ws_routesMy.setShowLoading(true);
        ws_routesMy.execute();
    }

    private void displayStatistics() {
        Estatisticas estatisticas = Estatisticas.getInstance();

        LinearLayout layoutLastTrips = (LinearLayout) findViewById(R.id.layout_last_trips);

        // Each list is cleared before rows are added, so a repeated call replaces rows instead of
        // duplicating them.
        layoutLastTrips.removeAllViews();
        for (int i = 0; i < estatisticas.getBikeTrips().size(); i++) {
            layoutLastTrips.addView(addBikeTrip(estatisticas.getBikeTrips().get(i)));
        }

        TextView fieldTotalTrips = (TextView) findViewById(R.id.field_total_trips);
        fieldTotalTrips.setText(String.valueOf(estatisticas.getTotalCount()));

        TextView fieldTotalDuration = (TextView) findViewById(R.id.field_total_duration);
        fieldTotalDuration.setText(getTime(estatisticas.getTotalDuration()));

        TextView fieldTotalLength = (TextView) findViewById(R.id.field_total_length);
        fieldTotalLength.setText(readableDistance(estatisticas.getTotalLength()));

        LinearLayout layoutTopStartStations = (LinearLayout) findViewById(R.id.layout_top_start_stations);
        layoutTopStartStations.removeAllViews();
        for (int i = 0; i < estatisticas.getTopStartStations().size(); i++) {
            // i + 1 turns the zero-based index into the rank shown in the row, so the first
            // station shows 1.
            layoutTopStartStations.addView(addTopStation(estatisticas.getTopStartStations().get(i), R.plurals.departures, i + 1));
        }

        LinearLayout layoutTopEndStations = (LinearLayout) findViewById(R.id.layout_top_end_stations);
        layoutTopEndStations.removeAllViews();
        for (int i = 0; i < estatisticas.getTopEndStations().size(); i++) {
            layoutTopEndStations.addView(addTopStation(estatisticas.getTopEndStations().get(i), R.plurals.arrivals, i + 1));
        }
    }

    // ******************************************************
    // Private Methods
    // ******************************************************

    private View addBikeTrip(BikeTrip bikeTrip) {
        // Inflated without a parent, so the row root's layout_ attributes are not applied and
        // addView gives it default LinearLayout parameters.
        View view = mInflater.inflate(R.layout.row_bike_trip, null);

        TextView fieldDate = (TextView) view.findViewById(R.id.field_date);
        fieldDate.setText(sdf.format(bikeTrip.getUnlockedAt().getTime()));

        TextView fieldDuration = (TextView) view.findViewById(R.id.field_duration);
        fieldDuration.setText(getTime(bikeTrip.getDuration()));

        TextView fieldLength = (TextView) view.findViewById(R.id.field_length);
        fieldLength.setText(readableDistance(bikeTrip.getLength()));

        TextView fieldStartStation = (TextView) view.findViewById(R.id.field_start_station);
        fieldStartStation.setText(bikeTrip.getStartStationName());

        TextView fieldEndStation = (TextView) view.findViewById(R.id.field_end_station);
        fieldEndStation.setText(bikeTrip.getEndStationName());

        return view;
    }

    private View addTopStation(BikeTopStation bikeTopStation, int quantities, int position) {
        View view = mInflater.inflate(R.layout.row_top_station, null);

        TextView fieldPosition = (TextView) view.findViewById(R.id.field_position);
        fieldPosition.setText(String.valueOf(position));

        TextView fieldName = (TextView) view.findViewById(R.id.field_name);
        fieldName.setText(bikeTopStation.getName());

        TextView fieldCount = (TextView) view.findViewById(R.id.field_count);
        // The count is passed twice: first to pick the plural form, then as the format argument,
        // so 1 and 5 can use different wording.
        fieldCount.setText(getResources().getQuantityString(quantities, bikeTopStation.getCount(), bikeTopStation.getCount()));

        return view;
    }

    /**
     * Converts milliseconds to HH:MM:SS by subtracting whole hours from total minutes and whole
     * minutes from total seconds. For 3,725,000 ms: 1 hour, 62 − 60 = 2 minutes, 3725 − 3720 = 5
     * seconds, giving "01:02:05". Hours are not capped, so 90,000,000 ms gives "25:00:00".
     */
    private String getTime(Long time) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    public static String readableDistance(double length) {
        // Zero and negative lengths return early, which keeps them out of log10, where 0 would
        // give negative infinity.
        if (length <= 0) return "0 m";
        final String[] units = new String[]{"m", "km"};
        // The log base 1000, truncated toward zero, picks the unit. For 850: 2.93 / 3 = 0.98, so 0
        // and "850 m". For 2500: 3.40 / 3 = 1.13, so 1 and "2.5 km". For 0.5 the negative result
        // truncates to 0, giving "0.5 m".
        int digitGroups = (int) (Math.log10(length)/Math.log10(1000));
        // limita ao intervalo de unidades disponiveis
        digitGroups = Math.max(0, Math.min(digitGroups, units.length - 1));
        // The pattern keeps at most one decimal and groups thousands, with separators from the
        // default locale; for example, 1234 becomes "1.2 km".
        return new DecimalFormat("#,##0.#").format(length/Math.pow(1000, digitGroups)) + " " + units[digitGroups];
    }

}

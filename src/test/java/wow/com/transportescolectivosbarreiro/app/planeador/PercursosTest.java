/*
 * Robolectric tests that drive the route planner opened from Home's menu entry 10, from choosing
 * the origin and destination to checking the PercursoDetails screen that follows. openPlanner runs
 * first and optionally seeds a last known GPS location. view clicks "Ver percurso" and returns the
 * address dialog whose rows the tests click. details then waits for the started details activity,
 * follows it and returns it once its loading layout is gone. The assertions read the screen's text
 * fields, the rows of its step list and the marker views that markers collects from its map.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

@RunWith(RobolectricTestRunner.class)
public class PercursosTest {
    /** Where the map opens, 160 m from the stop Escola Secundária. */
    private static final double MAP_LAT = 38.6634115, MAP_LON = -9.0580036;

    @Test
    public void startAtTheLocationEndAtAPlace() throws Exception {
        // A non-zero latitude grants location permission and seeds the last known location, so the
        // location button can fill the origin with "A sua localização".
        Home home = openPlanner(38.6480, -9.0862);
        home.findViewById(R.id.btn_location_partida).performClick();
        ((TextView) home.findViewById(R.id.field_chegada)).setText("Lavradio");
        // Typing "Lavradio" and clicking "Ver percurso" brings up the address dialog with every
        // matching candidate.
        View dialog = view(home);
        // Places first (localities, streets), then stops per operator.
        assertTrue(TestSupport.findByText(dialog, "Avenida do Lavradio, Lavradio, Portugal") != null);
        assertTrue(TestSupport.findByText(dialog, "Lavradio (Estação CP)") != null);
        assertTrue(TestSupport.findByText(dialog, "Lavradio") != null);
        // Only this candidate is chosen; the three asserts above just check that the other kinds
        // of match are listed too.
        TestSupport.findByText(dialog, "Lavradio, Portugal").performClick();

        PercursoDetails details = details(home);
        assertEquals("A sua localização", text(details, R.id.field_origin));
        assertEquals("Lavradio, Portugal", text(details, R.id.field_destination));
        // No time is picked in this test, so the expected departure is whatever the time spinner
        // shows when the test runs.
        assertEquals(((TextView) home.findViewById(R.id.spinner_time)).getText().toString(), text(details, R.id.field_departure_time));
        assertEquals("0", text(details, R.id.field_transfers));
        // Only the prefix is checked, so the suffix after the amount is not constrained.
        assertTrue(text(details, R.id.field_price).startsWith("1,45"));
        // A walk, a ride, a walk: a pin for each and one at the end.
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(4, markers(details).size());
    }

    @Test
    public void startOnTheMapEndAtAStopAtThePickedTime() throws Exception {
        // Latitude 0 seeds no location and grants no permission, so the origin has to come from
        // the map.
        Home home = openPlanner(0, 0);
        // Month 2 counts from 0 and so is March, which the date spinner shows as "02/03/2026".
        pickTime(home, 2026, 2, 2, 7, 50);
        assertEquals("02/03/2026", text(home, R.id.spinner_date));
        assertEquals("07:50", text(home, R.id.spinner_time));

        home.findViewById(R.id.btn_map_partida).performClick();
        // peek reads the request code without taking the intent off the queue, so
        // TestSupport.follow can still open it.
        int requestCode = shadowOf(home).peekNextStartedActivityForResult().requestCode;
        PercursosChooseOnMap map = TestSupport.follow(home);
        assertEquals("Escolha o ponto de partida", text(map, R.id.field_choose));
        map.findViewById(R.id.btn_ok).performClick();
        assertTrue(map.isFinishing());
        // The map's result is delivered to Home by hand with the same request code, because
        // Robolectric does not pass results between activities on its own.
        shadowOf(home).callOnActivityResult(requestCode, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Local no mapa", ((TextView) home.findViewById(R.id.field_partida)).getHint().toString());

        ((TextView) home.findViewById(R.id.field_chegada)).setText("Terminal");
        // The chosen place is the stop itself, not a locality, which is why the destination field
        // shows just "Terminal Fluvial".
        TestSupport.findByText(view(home), "Terminal Fluvial").performClick();
        PercursoDetails details = details(home);
        // Walk 3 min to Escola Secundária, career 1's 07:50 trip passes at 07:54 and is at the
        // terminal at 08:07.
        assertEquals("Local no mapa", text(details, R.id.field_origin));
        assertEquals("Terminal Fluvial", text(details, R.id.field_destination));
        assertEquals("07:50", text(details, R.id.field_departure_time));
        assertEquals("08:07", text(details, R.id.field_arrival_time));
        // 07:50 departure to 08:07 arrival gives the 17 min.
        assertEquals("17 min", text(details, R.id.field_duration));

        RecyclerView list = details.findViewById(R.id.list);
        // The RecyclerView creates its row views only on layout; the tall 5000 px bounds let every
        // row exist before getChildAt is called.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Row 1 is the ride: the walk from 07:50 reaches the stop at 07:53, so the bus at 07:54
        // means 1 min of waiting. Row 3 is the end, at 08:07.
        assertEquals("07:54", text(list.getChildAt(1), R.id.field_departure_time));
        assertEquals("1 min", text(list.getChildAt(1), R.id.field_waiting_time));
        assertEquals("08:07", text(list.getChildAt(3), R.id.field_departure_time));

        // Only the pin whose Marker snippet is "1" is clicked; its info window then shows stage
        // "2".
        for (View marker : markers(details)) {
            if (((Marker) marker.getTag()).getSnippet().equals("1")) {
                marker.performClick();
            }
        }
        // The info window is a separate view tagged "info_window" in the same container as the
        // pins, so it is looked up from the first pin's parent.
        View infoWindow = ((View) markers(details).get(0).getParent()).findViewWithTag("info_window");
        assertEquals("2", text(infoWindow, R.id.field_stage));
        assertEquals("Carreira 1 Lavradio - Terminal: Escola Secundária - Terminal Fluvial", text(infoWindow, R.id.field_description));
    }

    /** Fields left empty are the user's location, with or without its button pressed. */
    @Test
    public void emptyFieldsAreTheUsersLocation() throws Exception {
        Home home = openPlanner(MAP_LAT, MAP_LON);
        // With both fields empty, the click goes straight to the details screen and no address
        // dialog is opened.
        home.findViewById(R.id.btn_view).performClick();
        PercursoDetails details = details(home);
        assertEquals("A sua localização", text(details, R.id.field_destination));
        // Origin and destination coincide, so the route reads as under a minute and zero metres.
        assertEquals("menos de 1 min", text(details, R.id.field_duration));
        assertEquals("0 m", text(details, R.id.field_distance));
        // The walk's pin and the end's: both at the location, not at (0, 0) where none is drawn.
        assertEquals(2, markers(details).size());
        // The 1e-9 tolerance checks that the pin sits exactly at the seeded location.
        assertEquals(MAP_LAT, ((Marker) markers(details).get(0).getTag()).getPosition().latitude, 1e-9);
    }

    @Test
    public void longWaitsAndNoRoute() throws Exception {
        Home home = openPlanner(MAP_LAT, MAP_LON);
        // A Sunday before the first trips: career 1's first, 08:30 from Lavradio.
        pickTime(home, 2026, 2, 1, 5, 0);
        ((TextView) home.findViewById(R.id.field_chegada)).setText("terminal");
        TestSupport.findByText(view(home), "Terminal Fluvial").performClick();
        PercursoDetails details = details(home);
        // From the picked 05:00, 3 h 47 min of duration means arrival at 08:47, most of it waiting
        // for the first trip.
        assertEquals("3 h 47 min", text(details, R.id.field_duration));

        ((TextView) home.findViewById(R.id.field_chegada)).setText("Lisboa");
        TestSupport.findByText(view(home), "Lisboa, Portugal").performClick();
        details = details(home);
        // details waits only for the loading layout to disappear, which also holds when no route
        // is found.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_no_results).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(0, markers(details).size());
    }

    /** Home's planner; a last known location when latitude is not 0. */
    private static Home openPlanner(double latitude, double longitude) throws Exception {
        // Latitude 0 serves as "no location", so a location on the equator cannot be seeded
        // through this helper.
        if (latitude != 0) {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        Home home = TestSupport.startHome();
        // Menu entry 10 is the planner.
        TestSupport.clickMenu(home, 10);
        return home;
    }

    /** Picks the date (month from 0) and the time in the planner's two dialogs. */
    private static void pickTime(Home home, int year, int month, int day, int hour, int minute) throws Exception {
        home.findViewById(R.id.spinner_date).performClick();
        // Idling after each click lets the dialog fragment appear before it is looked up by its
        // tag.
        TestSupport.idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        date.updateDate(year, month, day);
        // updateDate only moves the picker; the positive button is what hands the date to the
        // planner.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        home.findViewById(R.id.spinner_time).performClick();
        TestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Clicks "Ver percurso" and gives the view of the address dialog that comes up. */
    private static View view(Home home) throws Exception {
        home.findViewById(R.id.btn_view).performClick();
        // The address dialog may appear after the click returns, so it is polled for before being
        // read.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialogSelectAddress") != null);
        TestSupport.idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogSelectAddress");
        // The decor view holds the whole dialog, so TestSupport.findByText can reach every row.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The details screen the planner opens, once its route has been shown. */
    private static PercursoDetails details(Home home) throws Exception {
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        PercursoDetails details = TestSupport.follow(home);
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return details;
    }

    /** The marker views on the details map, in the order they were added. */
    private static List<View> markers(PercursoDetails details) {
        // The map is nested: the details map fragment holds the SupportMapFragment in its child
        // fragment manager.
        SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.percurso_details_map_fragment).getChildFragmentManager().findFragmentById(R.id.mapview);
        ViewGroup area = (ViewGroup) map.getView();
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            // Children whose tag is not a Marker, such as an info window, are skipped.
            if (area.getChildAt(i).getTag() instanceof Marker) {
                markers.add(area.getChildAt(i));
            }
        }
        return markers;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing id fails as an assertion instead of a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }
}

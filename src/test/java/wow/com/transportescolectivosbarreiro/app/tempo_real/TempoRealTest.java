/*
 * Robolectric tests of the live map and the route details screen, run against a stub server whose
 * running buses follow Vehicles.clock. The map view's children each carry a Marker in their tag.
 * The helpers find markers by snippet prefix ("vehicle_" or "busstop_"), click them and compare
 * them with what Vehicles reports for a given time. The app polls and its answer may lag, so the
 * bus checks allow a 15 s window. Tests that fix the clock rely on resetClock after each test.
 * Tests that stop the server check the error alert and that polling comes back ten seconds on.
 */
package wow.com.transportescolectivosbarreiro.app.tempo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.Network;
import stubserver.StubServer;
import stubserver.Vehicles;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

@RunWith(RobolectricTestRunner.class)
public class TempoRealTest {

    /**
     * Runs after every test, so a clock fixed by setClock does not carry over into the next test's
     * expected buses.
     */
    @After
    public void resetClock() {
        Vehicles.clock = Clock.systemDefaultZone();
    }

    /** The markers on the fragment's map whose snippet starts with the prefix. */
    public static List<Marker> markers(Fragment fragment, String prefix) {
        ViewGroup area = area(fragment);
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            Object tag = area.getChildAt(i).getTag();
            if (tag instanceof Marker && ((Marker) tag).getSnippet().startsWith(prefix)) {
                markers.add((Marker) tag);
            }
        }
        return markers;
    }

    /**
     * A set drops order and duplicates, so two markers with the same snippet count once.
     */
    static Set<String> snippets(List<Marker> markers) {
        Set<String> snippets = new HashSet<>();
        for (Marker marker : markers) {
            snippets.add(marker.getSnippet());
        }
        return snippets;
    }

    /** The snippets of the buses the server has running at that time, of every route (0) or of one. */
    static Set<String> running(LocalDateTime time, int route) throws Exception {
        JSONArray vehicles = Vehicles.running(time, route);
        Set<String> snippets = new HashSet<>();
        for (int i = 0; i < vehicles.length(); i++) {
            // Builds snippets the same way markers() matches them: an ID of 42 gives "vehicle_42".
            snippets.add("vehicle_" + vehicles.getJSONObject(i).getLong("ID"));
        }
        return snippets;
    }

    public static ViewGroup area(Fragment fragment) {
        // If no fragment with R.id.mapview is attached, findFragmentById returns null and getView
        // throws NullPointerException.
        return (ViewGroup) fragment.getChildFragmentManager().findFragmentById(R.id.mapview).getView();
    }

    /** The server's bus that the marker shows (running now or 15 s ago). */
    static JSONObject vehicle(Marker marker) throws Exception {
        // Checks now first and then 15 s ago, the same window waitForBuses allows. The first match
        // wins, so a bus running at both times yields its current record.
        for (int ago : new int[]{0, 15}) {
            JSONArray vehicles = Vehicles.running(LocalDateTime.now().minusSeconds(ago), 0);
            for (int i = 0; i < vehicles.length(); i++) {
                if (marker.getSnippet().equals("vehicle_" + vehicles.getJSONObject(i).getLong("ID"))) {
                    return vehicles.getJSONObject(i);
                }
            }
        }
        throw new AssertionError(marker.getSnippet() + " not running");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the marker's view on the fragment's map. */
    public static void click(Fragment fragment, Marker marker) throws InterruptedException {
        for (int i = 0; i < area(fragment).getChildCount(); i++) {
            // Compares by identity, because markers() returns the tag objects themselves. Only the
            // first matching child is clicked.
            if (area(fragment).getChildAt(i).getTag() == marker) {
                area(fragment).getChildAt(i).performClick();
                break;
            }
        }
        // Lets posted work run, so the panel's visibility is settled before the caller asserts.
        TestSupport.idle();
    }

    /**
     * Waits for the buses of the route (0: all) on the map: those the server had running when it
     * answered, some time in the last 15 s (a bus running at both ends ran all along).
     */
    static List<Marker> waitForBuses(Fragment fragment, int route) throws Exception {
        TestSupport.waitFor(() -> !markers(fragment, "vehicle_").isEmpty());
        Set<String> shown = snippets(markers(fragment, "vehicle_"));
        LocalDateTime now = LocalDateTime.now();
        // Both sets start from the buses running 15 s ago, and either is copied before retainAll
        // narrows both. Example: A and B ran 15 s ago, B and C run now, so both = {B} and either =
        // {A,B,C}. Shown then passes as {B}, {A,B}, {B,C} or {A,B,C}.
        Set<String> both = running(now.minusSeconds(15), route);
        Set<String> either = new HashSet<>(both);
        both.retainAll(running(now, route));
        either.addAll(running(now, route));
        assertTrue(shown + " holds " + both, shown.containsAll(both));
        assertTrue(shown + " within " + either, either.containsAll(shown));
        // Reads the map again instead of returning the markers just checked.
        return markers(fragment, "vehicle_");
    }

    @Test
    public void liveMapShowsTheRunningBusesAndABusDetails() throws Exception {
        Home home = TestSupport.startHome();
        Fragment map = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertTrue(map instanceof TempoReal);
        Marker bus = waitForBuses(map, 0).get(0);

        View panel = home.findViewById(R.id.em_tempo_real_details);
        // The details panel stays hidden until a marker is clicked.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(map, bus);
        assertEquals(View.VISIBLE, panel.getVisibility());
        JSONObject vehicle = vehicle(bus);
        assertEquals(vehicle.getString("N_Carreira"), text(home, R.id.em_tempo_real_field_number));
        assertEquals(vehicle.getString("Route_Name"), text(home, R.id.em_tempo_real_field_name));
        // Characters 11 to 15 of a date-time written date first are the hour and minutes:
        // "2025-01-08 12:30:00" gives "12:30".
        assertEquals(vehicle.getString("Departure_Date").substring(11, 16), text(home, R.id.em_tempo_real_field_start_time));
        assertEquals(vehicle.getString("Arrival_Date").substring(11, 16), text(home, R.id.em_tempo_real_field_end_time));
        int total = vehicle.getInt("Total_Duration");
        // Total_Duration is formatted as hours:minutes and the seconds are dropped. For example,
        // 5430 gives 5430/3600 = 1 and 5430/60 % 60 = 30, so "01:30".
        assertEquals(String.format("%02d:%02d", total / 3600, total / 60 % 60), text(home, R.id.em_tempo_real_field_total));

        // A click on the map away from any marker hides the panel again.
        area(map).performClick();
        TestSupport.idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    /** What the stop panel shows for the server's next bus of the route at the stop, now. */
    static String nextBus(Activity activity, int route, int stop) {
        LocalDateTime eta = Vehicles.nextBus(LocalDateTime.now(), route, stop);
        if (eta == null) {
            return activity.getString(R.string.sem_informacao);
        }
        // The time to the next bus is measured from the system time, not Vehicles.clock. toMinutes
        // truncates, so 90 s gives 1 and uses the plural. Anything under 60 s, or already past,
        // gives 0 and so menos_um_minuto.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(eta.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis());
        return minutes > 0 ? activity.getResources().getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes)
                : activity.getString(R.string.menos_um_minuto);
    }

    @Test
    public void routeLiveShowsItsStopsBusesAndNextBus() throws Exception {
        Home home = TestSupport.startHome();
        Fragment map = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        Marker circular = null;
        // Keeps the last bus whose title is "3".
        for (Marker bus : waitForBuses(map, 0)) {
            circular = bus.getTitle().equals("3") ? bus : circular;
        }
        click(map, circular);
        home.findViewById(R.id.em_tempo_real_btn_route).performClick();
        TempoRealDetails details = TestSupport.follow(home);
        Fragment route = details.getSupportFragmentManager().findFragmentById(R.id.em_tempo_real_details_fragment);

        Set<String> stops = new HashSet<>();
        // The expected stop snippets for route 301 come from Network. Waiting for set equality
        // means no stop is missing and none is extra.
        for (Network.Stop stop : Network.get().route(301).stops) {
            stops.add("busstop_" + stop.id);
        }
        TestSupport.waitFor(() -> snippets(markers(route, "busstop_")).equals(stops));
        waitForBuses(route, 301);

        Marker stop = null;
        for (Marker marker : markers(route, "busstop_345011")) {
            stop = marker;
        }
        // The next bus is computed before and after the click, and either value is accepted,
        // because a minute boundary can pass while the panel loads.
        String before = nextBus(details, 301, 345011);
        click(route, stop);
        TestSupport.waitFor(() -> !text(details, R.id.em_tempo_real_field_bustop_next).equals(details.getString(R.string.loading)));
        String shown = text(details, R.id.em_tempo_real_field_bustop_next);
        assertTrue(shown + " is " + before, shown.equals(before) || shown.equals(nextBus(details, 301, 345011)));
        assertEquals("Escola Secundária", text(details, R.id.em_tempo_real_field_bustop_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.em_tempo_real_details_busstop).getVisibility());
    }

    static void setClock(LocalDateTime time) {
        // Freezes the stub server's clock at this local time in the system zone until resetClock
        // restores it.
        Vehicles.clock = Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    @Test
    public void busesThatStopRunningGoPollingGoesOnAndNoEstimateIsNoInformation() throws Exception {
        LocalDateTime noon = LocalDateTime.of(2025, 1, 8, 12, 0);
        // The clock is fixed before the server starts and before the activity's first request. At
        // noon, route 101 is expected to have exactly one bus.
        setClock(noon);
        StubServer.start();
        Bundle extras = new Bundle();
        extras.putInt("route", 101);
        // The action is the package string resource followed by the screen string resource, and
        // the route is passed in a Bundle under EXTRA_INTENT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.app_package)
                + RuntimeEnvironment.getApplication().getString(R.string.ecra_em_tempo_real_details)).putExtra(Intent.EXTRA_INTENT, extras);
        TempoRealDetails details = Robolectric.buildActivity(TempoRealDetails.class, intent).setup().get();
        Fragment route = details.getSupportFragmentManager().findFragmentById(R.id.em_tempo_real_details_fragment);
        TestSupport.waitFor(() -> markers(route, "vehicle_").size() == 1 && !markers(route, "busstop_").isEmpty());
        click(route, markers(route, "vehicle_").get(0));
        assertEquals(View.VISIBLE, details.findViewById(R.id.em_tempo_real_details).getVisibility());

        // 23:59: the last trip has ended and none is left today.
        setClock(noon.withHour(23).withMinute(59));
        // Advances the main looper ten seconds so the next poll is due. waitFor then lets its
        // answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> markers(route, "vehicle_").isEmpty());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.em_tempo_real_details).getVisibility());
        // With no trip left today, the stop panel must end at sem_informacao rather than stay on
        // loading.
        click(route, markers(route, "busstop_345011").get(0));
        TestSupport.waitFor(() -> !text(details, R.id.em_tempo_real_field_bustop_next).equals(details.getString(R.string.loading)));
        assertEquals(details.getString(R.string.sem_informacao), text(details, R.id.em_tempo_real_field_bustop_next));

        setClock(noon);
        // Going back to noon brings the bus back on the next poll, which shows polling went on
        // after an empty answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> markers(route, "vehicle_").size() == 1);
    }

    @Test
    public void aRouteLiveTheServerDoesNotAnswerSaysSoAndPollingGoesOn() throws Exception {
        setClock(LocalDateTime.of(2025, 1, 8, 12, 0));
        // Leaves the server not answering, so the first request fails.
        StubServer.start();
        StubServer.stop();
        Bundle extras = new Bundle();
        extras.putInt("route", 101);
        TempoRealDetails details = Robolectric.buildActivity(TempoRealDetails.class,
                new Intent().putExtra(Intent.EXTRA_INTENT, extras)).setup().get();
        Fragment route = details.getSupportFragmentManager().findFragmentById(R.id.em_tempo_real_details_fragment);
        TestSupport.waitFor(() -> details.getString(R.string.erro_webservices).equals(TestSupport.alert()));
        // After the failure the progress indicator is gone, and with the empty prefix no marker of
        // any kind is on the map.
        assertEquals(View.GONE, details.findViewById(R.id.toolbar_progress).getVisibility());
        assertTrue(markers(route, "").isEmpty());

        // The failed poll is tried again ten seconds on, when the server answers.
        StubServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> markers(route, "vehicle_").size() == 1);
    }
}

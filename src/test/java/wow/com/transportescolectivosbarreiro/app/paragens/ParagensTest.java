/*
 * Tests the stops map and a stop's departures screen under Robolectric against the stub transit
 * data in Network and StubServer, with location permissions granted before each test. openStops
 * sets a last-known GPS fix before starting Home, opens menu index 2 and waits until the map holds
 * one marker view per stop. The map tests check marker titles, the nearest stop label, a newer fix
 * and an info window; the details tests check the departures count worked out from the routes, the
 * colouring of past departures and the initial scroll position. Other tests build ParagemDetails
 * straight from an intent carrying a Paragem, covering an empty list, a failing server and waiting
 * offline for a connection.
 */
package wow.com.transportescolectivosbarreiro.app.paragens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Network;
import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;

@RunWith(RobolectricTestRunner.class)
public class ParagensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private Location at(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        // A fixed 10-metre accuracy; the time argument lets a later fix count as newer.
        location.setAccuracy(10);
        return location;
    }

    private Paragens openStops(Location location) throws Exception {
        // Set before Home starts, so the fix is already there when the stops screen asks for a
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 2);
        Paragens paragens = (Paragens) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // Each marker is a child view of the map fragment's view with its Marker as tag, so a
        // child count equal to the stop count means every stop has been placed.
        TestSupport.waitFor(() -> mapArea(paragens).getChildCount() == Network.get().stops.size());
        return paragens;
    }

    private ViewGroup mapArea(Paragens paragens) {
        return (ViewGroup) ((SupportMapFragment) paragens.getChildFragmentManager().findFragmentById(R.id.mapview)).getView();
    }

    @Test
    public void mapShowsTheStopsAndTheNearestOneOpensItsDeparturesOfToday() throws Exception {
        Paragens paragens = openStops(at(38.6660, -9.0528, System.currentTimeMillis()));
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < mapArea(paragens).getChildCount(); i++) {
            titles.add(((Marker) mapArea(paragens).getChildAt(i).getTag()).getTitle());
        }
        Set<String> names = new HashSet<>();
        for (Network.Stop stop : Network.get().stops) {
            names.add(stop.name);
        }
        // Compared as sets, so order is ignored and two stops with the same name count once.
        assertEquals(names, titles);

        Home home = (Home) paragens.getActivity();
        TestSupport.waitFor(() -> "Lavradio".equals(((TextView) home.findViewById(R.id.paragens_field_nearest)).getText().toString()));
        View nearest = home.findViewById(R.id.paragens_btn_nearest);
        assertEquals(View.VISIBLE, nearest.getVisibility());
        nearest.performClick();
        ParagemDetails details = TestSupport.follow(home);
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("Lavradio", ((TextView) details.findViewById(R.id.toolbar_field_title)).getText().toString());

        // Lavradio starts route 102 and is the 8th stop of the circular 301 (31 minutes in); 101 ends there.
        int expected = 0;
        for (Network.Route route : Network.get().routes()) {
            // A route counts if it contains this stop anywhere but at its last position, since a
            // route that ends there has no departure from it; with the case above, 102 and 301
            // count and 101 does not.
            int index = route.indexOf(345005);
            if (index >= 0 && index < route.stops.size() - 1) {
                expected += route.departures(LocalDate.now()).size();
            }
        }
        RecyclerView list = details.findViewById(R.id.paragem_details_recycler_view);
        AdapterHorarios adapter = (AdapterHorarios) list.getAdapter();
        assertEquals(expected, adapter.getItemCount());
        AdapterHorarios.ViewHolder first = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(first, 0);
        // The first departure of the day is the circular's, 31 minutes in.
        assertEquals("00:31", first.hour.getText().toString());
        assertEquals("3", first.number.getText().toString());
        assertEquals("Circular Barreiro", first.name.getText().toString());

        // Departures gone are greyed; the list shows the one before the next departure.
        long now = System.currentTimeMillis();
        int next = -1;
        for (int i = 0; i < expected; i++) {
            AdapterHorarios.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            // A departure before the current time must be grey and any later one orange; next
            // records the first that is not past.
            boolean past = details.ws_getHorario.getHorarios().get(i).getHoraSaida().getTimeInMillis() < now;
            assertEquals(app.getColor(past ? R.color.gray_light : R.color.orange), row.hour.getCurrentTextColor());
            if (!past && next < 0) {
                next = i;
            }
        }
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The list should show the row before the next departure, clamped to 0: next=5 gives 4,
        // next=0 gives 0, and with no departure left next stays -1, which also gives 0.
        int shown = Math.max(next - 1, 0);
        assertTrue(layout.findFirstVisibleItemPosition() <= shown && shown <= layout.findLastVisibleItemPosition());
    }

    @Test
    public void nearestStopFollowsABetterFixAndAMarkersInfoWindowOpensItsStop() throws Exception {
        long now = System.currentTimeMillis();
        Paragens paragens = openStops(at(38.6141, -9.0381, now));
        Home home = (Home) paragens.getActivity();
        TextView nearest = home.findViewById(R.id.paragens_field_nearest);
        TestSupport.waitFor(() -> "Coina".equals(nearest.getText().toString()));

        // A fix 180000 ms (three minutes) newer moves the nearest stop, and the label changes with
        // no wait.
        paragens.updateUserLocation(at(38.6477, -9.0869, now + 180000));
        assertEquals("Terminal Fluvial", nearest.getText().toString());

        ViewGroup area = mapArea(paragens);
        for (int i = 0; i < area.getChildCount(); i++) {
            if ("Hospital".equals(((Marker) area.getChildAt(i).getTag()).getTitle())) {
                // Clicking the marker's view opens its info window, found below by the tag
                // "info_window" once the main looper has run.
                area.getChildAt(i).performClick();
                break;
            }
        }
        TestSupport.idle();
        View window = area.findViewWithTag("info_window");
        assertEquals("Hospital", ((TextView) window.findViewById(R.id.infowindow_paragem_field_name)).getText().toString());
        window.performClick();
        ParagemDetails details = TestSupport.follow(home);
        assertEquals("Hospital", ((TextView) details.findViewById(R.id.toolbar_field_title)).getText().toString());
    }

    private static Intent stop(int id, String name) {
        Paragem paragem = new Paragem();
        paragem.setId(id);
        paragem.setName(name);
        Bundle bundle = new Bundle();
        // The Paragem is put under the key "paragem" in a Bundle sent as EXTRA_INTENT, the form
        // these tests use to hand a stop to ParagemDetails.
        bundle.putParcelable("paragem", paragem);
        return new Intent().putExtra(Intent.EXTRA_INTENT, bundle);
    }

    @Test
    public void aStopWithNoDeparturesShowsAnEmptyList() throws Exception {
        // Started here because other tests in this class stop the shared stub server.
        StubServer.start();
        // This stop id has no routes in the stub data, so the screen loads an empty list.
        ParagemDetails details = Robolectric.buildActivity(ParagemDetails.class, stop(999999, "Sem carreiras")).setup().get();
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.paragem_details_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void departuresThatFailSaySoAndOfflineTheyWaitForTheConnection() throws Exception {
        StubServer.stop();
        ParagemDetails failed = Robolectric.buildActivity(ParagemDetails.class, stop(345011, "Escola Secundária")).setup().get();
        TestSupport.waitFor(() -> failed.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // With the server stopped, loading ends and the screen shows the web-service error alert.
        assertEquals(app.getString(R.string.erro_webservices), TestSupport.alert());

        // Offline, each start asks again: one receiver waits for the connection, and sends once.
        StubServer.start();
        ActivityController<ParagemDetails> controller = Robolectric.buildActivity(ParagemDetails.class, stop(345011, "Escola Secundária")).create();
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed after create but before start, so the start-up request
        // takes the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Two starts, with a stop between them; each one asks again, and the receiver count below
        // must still be 1.
        controller.start().postCreate(null).resume().visible().pause().stop().start().resume();
        assertEquals(app.getString(R.string.no_connection), TestSupport.alert());
        List<BroadcastReceiver> waiting = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                waiting.add(wrapper.getBroadcastReceiver());
            }
        }
        // Exactly one connectivity receiver is registered, so a later connection sends one request
        // and not two.
        assertEquals(1, waiting.size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = controller.get().findViewById(R.id.paragem_details_recycler_view);
        // A non-null adapter means that, once the network was back, the broadcast set off the load
        // and the list was filled.
        TestSupport.waitFor(() -> list.getAdapter() != null);
    }
}

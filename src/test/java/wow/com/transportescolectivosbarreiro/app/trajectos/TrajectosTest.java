/*
 * Robolectric tests of the route screens, with data from the stub server's Network. Picking a
 * career and a route shows that route's map and stops, and one stop's departures. Picking origin
 * and destination stops lists the routes that join them. The tests also cover the mandatory-field
 * errors, stop search and the tablet layout. Server failures must end in the erro_webservices
 * alert rather than endless loading. The helpers open Home's menu item 3, drive the spinners, and
 * pass SelectBusStop's result back by hand. They read markers as map child views tagged with a
 * Marker.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import stubserver.Network;
import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.components.views.ClearableAutoCompleteTextView;

@RunWith(RobolectricTestRunner.class)
public class TrajectosTest {
    /**
     * The stop names of route 101, "Terminal - Lavradio", in the order its map and diagram are
     * expected to list them.
     */
    private static final List<String> ROUTE_101 = Arrays.asList("Terminal Fluvial", "Av. Alfredo da Silva",
            "Câmara Municipal", "Alto do Seixalinho", "Escola Secundária", "Lavradio");

    @Test
    public void careerRouteShowsItsPathStopsAndDepartures() throws Exception {
        Home home = openTrajectos();
        TrajectoDetails details = showRoute(home);
        View map = mapView(details);
        // Waits for at least as many markers as names. The LinkedHashSet below then keeps the
        // first-seen order of distinct titles, so titles A, B, B, C compare as [A, B, C].
        TestSupport.waitFor(() -> markers(map).size() >= ROUTE_101.size());
        List<String> titles = new ArrayList<>();
        for (View marker : markers(map)) {
            titles.add(((Marker) marker.getTag()).getTitle());
        }
        assertEquals(ROUTE_101, new ArrayList<>(new LinkedHashSet<>(titles)));

        // The third marker is "Câmara Municipal". Clicking it shows the view tagged "info_window",
        // and clicking that opens the stop's details.
        markers(map).get(2).performClick();
        TestSupport.idle();
        map.findViewWithTag("info_window").performClick();
        TrajectoParagemDetails stop = TestSupport.follow(details);
        assertEquals("Câmara Municipal", ((TextView) stop.findViewById(R.id.toolbar_field_title)).getText().toString());
        RecyclerView list = stop.findViewById(R.id.paragem_details_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Routes 102 and 301 stop there too: only route 101's departures are listed.
        assertEquals(Network.get().route(101).departures(LocalDate.now()).size(), list.getAdapter().getItemCount());
        // A RecyclerView creates its child rows only when laid out, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Terminal - Lavradio", ((TextView) list.getChildAt(0).findViewById(R.id.row_horario_field_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheDiagramListsTheRouteStops() throws Exception {
        TrajectoDetails details = showRoute(openTrajectos());
        RecyclerView diagram = details.findViewById(R.id.trajectos_diagram_recycler_view);
        // On the sw600dp layout the diagram holds one row more than the stops. Row 0 has number
        // "1" and name "Lavradio", and the stops follow from row 1 in order.
        TestSupport.waitFor(() -> diagram.getAdapter().getItemCount() == ROUTE_101.size() + 1);
        diagram.measure(0, 0);
        diagram.layout(0, 0, 1000, 2000);
        assertEquals("1", text(diagram.getChildAt(0), R.id.row_bustop_field_number));
        assertEquals("Lavradio", text(diagram.getChildAt(0), R.id.row_bustop_field_name));
        for (int i = 0; i < ROUTE_101.size(); i++) {
            assertEquals(ROUTE_101.get(i), text(diagram.getChildAt(i + 1), R.id.row_bustop_field_name));
        }
        assertEquals(View.GONE, details.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void routesBetweenTwoStopsAreListedAndOpened() throws Exception {
        Home home = openTrajectos();
        pickStop(home, R.id.trajectos_spinner_origin, "Santo André");
        pickStop(home, R.id.trajectos_spinner_destination, "Hospital");
        // The origin field is read through text(), which casts it to a TextView showing the chosen
        // stop's name.
        assertEquals("Santo André", text(home.getWindow().getDecorView(), R.id.trajectos_spinner_origin));
        home.findViewById(R.id.trajectos_btn_show_routes).performClick();

        TrajectosDisponiveis available = TestSupport.follow(home);
        RecyclerView list = available.findViewById(R.id.trajectos_dispobiveis_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Two routes join these stops: the first row shows number "2" and the second is named
        // "Circular Barreiro".
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(list.getChildAt(0), R.id.row_route_field_number));
        assertEquals("Circular Barreiro", text(list.getChildAt(1), R.id.row_route_field_name));

        list.getChildAt(1).performClick();
        // The peek leaves the started intent in place for TestSupport.follow further down.
        Intent intent = shadowOf(available).peekNextStartedActivity();
        Route route = intent.getBundleExtra(Intent.EXTRA_INTENT).getParcelable("route");
        // The route's id is the one the path, stops and departures are asked by.
        assertEquals(301, route.getId());
        View map = mapView(TestSupport.follow(available));
        TestSupport.waitFor(() -> markers(map).size() >= Network.get().route(301).stops.size());
    }

    @Test
    public void noRouteJoinsStopsTakenInTheWrongOrder() throws Exception {
        StubServer.start();
        Bundle bundle = new Bundle();
        // The origin and destination are given against the route's order, so the no-results layout
        // shows and no adapter is ever set.
        bundle.putInt("origin", 345011);
        bundle.putInt("destination", 345009);
        Intent intent = new Intent().putExtra(Intent.EXTRA_INTENT, bundle);
        TrajectosDisponiveis available = Robolectric.buildActivity(TrajectosDisponiveis.class, intent).setup().get();
        TestSupport.waitFor(() -> available.findViewById(R.id.layout_no_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, available.findViewById(R.id.layout_loading).getVisibility());
        assertNull(((RecyclerView) available.findViewById(R.id.trajectos_dispobiveis_recycler_view)).getAdapter());
    }

    @Test
    public void missingChoicesShowTheMandatoryErrors() throws Exception {
        Home home = openTrajectos();
        // With nothing chosen, both buttons together show all four mandatory errors.
        home.findViewById(R.id.trajectos_btn_show_route).performClick();
        home.findViewById(R.id.trajectos_btn_show_routes).performClick();
        assertEquals("Carreira: campo obrigatório", text(home.getWindow().getDecorView(), R.id.trajectos_error_career));
        assertEquals("Rota: campo obrigatório", text(home.getWindow().getDecorView(), R.id.trajectos_error_route));
        assertEquals("Origem: campo obrigatório", text(home.getWindow().getDecorView(), R.id.trajectos_error_origin));
        assertEquals("Destino: campo obrigatório", text(home.getWindow().getDecorView(), R.id.trajectos_error_destination));

        // Once a career and an origin are chosen, only the route and destination errors stay
        // visible, and neither button starts an activity.
        pickCareer(home);
        pickStop(home, R.id.trajectos_spinner_origin, "Lavradio");
        home.findViewById(R.id.trajectos_btn_show_route).performClick();
        home.findViewById(R.id.trajectos_btn_show_routes).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.trajectos_error_career).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.trajectos_error_route).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.trajectos_error_origin).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.trajectos_error_destination).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void searchFiltersTheStopsAndClearingShowsThemAll() throws Exception {
        Home home = openTrajectos();
        home.findViewById(R.id.trajectos_spinner_origin).performClick();
        SelectBusStop select = TestSupport.follow(home);
        RecyclerView list = select.findViewById(R.id.trajectos_dispobiveis_recycler_view);
        int all = Network.get().stops.size();
        // The list holds every stop Network knows. Only the rows laid out as children are checked
        // for non-empty names.
        assertEquals(all, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(text(list.getChildAt(i), R.id.row_busstop_field_name).isEmpty());
        }

        shadowOf(select).clickMenuItem(R.id.action_search);
        ClearableAutoCompleteTextView search = select.findViewById(R.id.toolbar_searchbox);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "Quinta da Lomba" has "ba" only in lowercase, so the filter ignores case. The search is
        // applied by the editor's search action, not by typing alone.
        search.setText("BA");
        TestSupport.idle();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Baixa da Banheira, Quinta da Lomba, Estação Barreiro-A
        assertEquals(3, list.getAdapter().getItemCount());

        // The clear control is at the field's end.
        float x = search.getWidth() - search.getPaddingRight() - 1;
        // A down and an up at the same point make a tap. It empties the field and brings back the
        // full list.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("", search.getText().toString());
        assertEquals(all, list.getAdapter().getItemCount());

        search.setText("hosp");
        TestSupport.idle();
        // With the search open, back closes the field and drops the unsubmitted "hosp" filter
        // instead of finishing the activity.
        select.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(all, list.getAdapter().getItemCount());
        assertFalse(select.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheRoutesBetweenTwoStopsStayToPickAfterARecreationAndAFailureSaysSo() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("origin", stopId("Santo André"));
        bundle.putInt("destination", stopId("Hospital"));
        Intent intent = new Intent().putExtra(Intent.EXTRA_INTENT, bundle);
        // Leaves the server not answering, so the first activity's fetch fails and it shows the
        // alert once loading is hidden.
        StubServer.start();
        StubServer.stop();
        TrajectoDetails failed = Robolectric.buildActivity(TrajectoDetails.class, intent).setup().get();
        TestSupport.waitFor(() -> failed.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(failed.getString(R.string.erro_webservices), TestSupport.alert());

        StubServer.start();
        // A second activity, with the server answering, waits for the route spinner to be filled.
        // After the recreation the spinner panel must still be visible with the same two routes.
        ActivityController<TrajectoDetails> controller = Robolectric.buildActivity(TrajectoDetails.class, intent).setup();
        TestSupport.waitFor(() -> ((Spinner) controller.get().findViewById(R.id.trajectos_diagram_spinner_route)).getAdapter() != null);
        controller.recreate();
        TestSupport.idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.trajectos_diagram_layout_spinner).getVisibility());
        assertEquals(2, ((Spinner) controller.get().findViewById(R.id.trajectos_diagram_spinner_route)).getAdapter().getCount());
    }

    @Test
    public void routesThatCannotBeFetchedSaySoInsteadOfLoading() throws Exception {
        Home home = TestSupport.startHome();
        // Home starts while the server answers. It is stopped just before menu item 3 opens
        // Trajectos, so only that screen's fetch fails.
        StubServer.stop();
        TestSupport.clickMenu(home, 3);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.erro_webservices), TestSupport.alert());

        Bundle bundle = new Bundle();
        bundle.putInt("origin", stopId("Santo André"));
        bundle.putInt("destination", stopId("Hospital"));
        TrajectosDisponiveis available = Robolectric.buildActivity(TrajectosDisponiveis.class,
                new Intent().putExtra(Intent.EXTRA_INTENT, bundle)).setup().get();
        TestSupport.waitFor(() -> available.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.erro_webservices), TestSupport.alert());
    }

    /**
     * Returns the first stop with that exact name, and throws an AssertionError naming it if there
     * is none.
     */
    private static int stopId(String name) {
        for (Network.Stop stop : Network.get().stops) {
            if (stop.name.equals(name)) {
                return stop.id;
            }
        }
        throw new AssertionError(name);
    }

    private static Home openTrajectos() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 3);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof Trajectos);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return home;
    }

    /** Career 1 (the first), once the user has touched the spinner. */
    private static void pickCareer(Home home) throws Exception {
        Spinner career = home.findViewById(R.id.trajectos_spinner_career);
        // A down followed by a cancel marks the spinner as touched without opening its list.
        career.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        career.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // As the spinner's own list does: Robolectric's setSelection(int) would tell the listener twice.
        career.setSelection(0, false);
        Spinner route = home.findViewById(R.id.trajectos_spinner_route);
        // The route spinner is enabled only once a career is picked, and career 1 has two routes.
        TestSupport.waitFor(route::isEnabled);
        assertEquals(2, route.getAdapter().getCount());
    }

    /** Career 1, route "Terminal - Lavradio", shown. */
    private static TrajectoDetails showRoute(Home home) throws Exception {
        pickCareer(home);
        ((Spinner) home.findViewById(R.id.trajectos_spinner_route)).setSelection(0);
        TestSupport.idle();
        home.findViewById(R.id.trajectos_btn_show_route).performClick();
        return TestSupport.follow(home);
    }

    private static void pickStop(Home home, int field, String name) throws Exception {
        home.findViewById(field).performClick();
        // The request code is read before follow takes the intent. Robolectric does not deliver
        // results on its own, so the result is passed back through callOnActivityResult.
        int request = shadowOf(home).peekNextStartedActivityForResult().requestCode;
        SelectBusStop select = TestSupport.follow(home);
        TestSupport.findByText(select.findViewById(R.id.trajectos_dispobiveis_recycler_view), name).performClick();
        // Picking a row must finish SelectBusStop with RESULT_OK.
        assertTrue(select.isFinishing());
        shadowOf(home).callOnActivityResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    private static View mapView(TrajectoDetails details) {
        // The map is a SupportMapFragment nested in the details screen's map fragment, under the
        // same R.id.mapview as the live map.
        return ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.trajecto_details_map_fragment)
                .getChildFragmentManager().findFragmentById(R.id.mapview)).getView();
    }

    /**
     * Returns the child views rather than the markers, so tests can click them.
     */
    private static List<View> markers(View map) {
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            if (((ViewGroup) map).getChildAt(i).getTag() instanceof Marker) {
                markers.add(((ViewGroup) map).getChildAt(i));
            }
        }
        return markers;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

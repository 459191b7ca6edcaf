/*
 * Hosts two fragments for one bus route or for a search between two points. It reads either a
 * route or an origin/destination pair from the intent, then hands it to the diagram fragment (only
 * in dual-pane layouts) and to the map fragment. It also relays between them: a route picked in
 * the diagram reaches the map through onSelectRoute, and stops loaded by the map come back to the
 * diagram through onGetParagens.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class TrajectoDetails  extends MainActivity implements RouteListener, ParagensListener {

    /**
     * Both stay 0 when the extras carry a "route" or lack both keys.
     */
    private int origin, destination;
    private Route route;

    private TrajectoDetailsDiagramFragment trajectoDetailsDiagramFragment;
    private TrajectoDetailsMapFragment trajectoDetailsMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trajecto_details);
        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            // The values sit in a Bundle nested under Intent.EXTRA_INTENT, not in the intent's own
            // extras; when both keys are present "route" wins.
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if(extras != null){
                if(extras.containsKey("route")){
                    route=extras.getParcelable("route");
                }else if(extras.containsKey("origin")){
                    origin=extras.getInt("origin");
                    destination=extras.getInt("destination");
                }
            }
        }

        // The diagram fragment is only looked up in dual-pane layouts, so the field stays null
        // otherwise, which onGetParagens checks.
        if(getResources().getBoolean(R.bool.dual_pane)){

            trajectoDetailsDiagramFragment = (TrajectoDetailsDiagramFragment) getSupportFragmentManager().findFragmentById(R.id.trajecto_details_diagram_fragment);

            // Only on first creation: setRoute appends to the fragment's list, so pushing again
            // after recreation would duplicate the restored route.
            if (savedInstanceState == null) {

                if(route!=null){
                    trajectoDetailsDiagramFragment.setRoute(route);
                }else{
                    trajectoDetailsDiagramFragment.setOriginDestination(origin, destination);
                }

            }

        }

        trajectoDetailsMapFragment = (TrajectoDetailsMapFragment) getSupportFragmentManager().findFragmentById(R.id.trajecto_details_map_fragment);

        if (savedInstanceState == null) {

            // With only an origin/destination pair, the map gets its route later, when the
            // diagram's spinner selection calls onSelectRoute.
            if(route!=null){
                trajectoDetailsMapFragment.setIdRoute(route.getId(), false);
            }

        }

    }

    @Override
    public void onSelectRoute(Route route){
        // Passing true makes the map refetch path and stops and wipe the previous route on the
        // next draw.
        trajectoDetailsMapFragment.setIdRoute(route.getId(), true);
    }

    @Override
    public void onGetParagens(ArrayList<Paragem> paragens) {
        if(getResources().getBoolean(R.bool.dual_pane)) {
            if (trajectoDetailsDiagramFragment != null) {
                trajectoDetailsDiagramFragment.displayParagens(paragens);
            }
        }
    }
}

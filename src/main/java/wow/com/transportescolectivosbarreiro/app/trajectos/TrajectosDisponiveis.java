/*
 * Shows the routes that link two stops, whose ids arrive from the previous screen in the
 * EXTRA_INTENT bundle. onCreate reads the ids, builds the request with them and runs it at once. A
 * non-empty reply fills the RecyclerView, an empty one shows the no-results layout, and a failure
 * shows an alert. Clicking a row opens the route details screen with that Route.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.components.others.DividerGreen;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetCarreirasPontos;

public class TrajectosDisponiveis extends MainActivity implements View.OnClickListener {

    /**
     * Stop ids; both stay 0 when the intent carries no bundle.
     */
    private int origin;
    private int destination;

    private ArrayList<Route> routes;

    private FrameLayout layoutLoading;
    private RecyclerView recyclerView;

    private WS_GetCarreirasPontos ws_getCarreirasPontos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trajectos_disponiveis);
        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                origin = bundle.getInt("origin");
                destination = bundle.getInt("destination");
            }
        }

        routes = new ArrayList<>();

        recyclerView = findViewById(R.id.trajectos_dispobiveis_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGreen(this));

        layoutLoading = findViewById(R.id.layout_loading);

        // The ids must be read before this point because the request takes them in its
        // constructor.
        ws_getCarreirasPontos = new WS_GetCarreirasPontos(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                routes = ws_getCarreirasPontos.getRoutes();
                // Both branches hide the loading layout; displayRoutes does so after setting the
                // adapter.
                if (routes.size() > 0) {
                    displayRoutes();
                } else {
                    findViewById(R.id.layout_no_results).setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int error_type, HashMap error_body) {
                layoutLoading.setVisibility(View.GONE);
                onShowAlert(getString(R.string.erro_webservices));
            }
        },origin,destination);
        ws_getCarreirasPontos.execute();
    }

    private void displayRoutes() {
        AdapterRoutes adapterRoutes = new AdapterRoutes(this);
        adapterRoutes.setRoutes(routes);
        recyclerView.setAdapter(adapterRoutes);

        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        // The clicked view's tag holds its position in routes as text, which is parsed and used as
        // the index, so the tag must match the list the adapter was given.
        int position = Integer.valueOf(view.getTag().toString());

        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_trajecto_details));
        Bundle bundle = new Bundle();
        bundle.putParcelable("route", routes.get(position));
        intent.putExtra(Intent.EXTRA_INTENT, bundle);
        startActivity(intent);
    }
}

/*
 * Opens the route details screen: it reads the route id from the Bundle stored under EXTRA_INTENT
 * and hands it to the fragment declared in the layout.
 */
package wow.com.transportescolectivosbarreiro.app.tempo_real;

import android.content.Intent;
import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class TempoRealDetails extends MainActivity {

    private int idRoute;

    private TempoRealDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tempo_real_details);
        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (extras != null) {
                // getInt gives 0 when the key is absent, so idRoute stays 0 without a route.
                idRoute = extras.getInt("route");
            }
        }

        // The id is handed over only on a fresh start, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            fragment = (TempoRealDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.em_tempo_real_details_fragment);

            fragment.setIdRoute(idRoute);
        }
    }

}

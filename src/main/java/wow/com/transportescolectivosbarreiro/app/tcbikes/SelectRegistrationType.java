/*
 * Lets the user choose between registering with an existing card and creating a new account.
 * onCreate reads a station and a user location from the bundle stored under Intent.EXTRA_INTENT.
 * Each click handler puts both into a new bundle under the same keys and starts a screen whose
 * action name joins the app package string with a screen string, so the next screen receives them
 * unchanged.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Station;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class SelectRegistrationType extends MainActivity {

    // ******************************************************
    // Attributes
    // ******************************************************

    private Station station;
    /**
     * Both fields stay null when the intent carries no bundle, and are then forwarded as null.
     */
    private Location userLocation;

    // ******************************************************
    // Lifecycle
    // ******************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_type);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                station = bundle.getParcelable("paragem");
                userLocation = bundle.getParcelable("location");
            }
        }
    }

    // ******************************************************
    // Interface Methods
    // ******************************************************

    public void onClickCardHolder(View view) {
        // The target is resolved by action name, not by class, so it depends on the two string
        // resources matching a declared activity.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_register_bewegen));

        Bundle bundle = new Bundle();
        bundle.putParcelable("paragem", station);
        bundle.putParcelable("location", userLocation);
        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivity(intent);
    }

    public void onClickRegisterNewAccount(View view) {
        // Builds the same bundle as onClickCardHolder; only the target screen differs.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_user_creation));

        Bundle bundle = new Bundle();
        bundle.putParcelable("paragem", station);
        bundle.putParcelable("location", userLocation);
        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivity(intent);
    }

}

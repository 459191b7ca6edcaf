/*
 * Lists the bikes docked at one station and lets the user unlock one. The station arrives as the
 * "paragem" parcelable in the launching intent's EXTRA_INTENT bundle. If the station carries no
 * bikes, they are fetched by dock number; otherwise they are shown at once. A fetch error sends
 * the user to the registration screen with the station and location, then closes this screen. A
 * tapped row goes through showDialogBike, and the unlockBike override runs the unlock request,
 * which records the unlocked bike on success.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.app.data.Station;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.WS_BikesUnlock;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen.WS_GetBikes;

public class Bikes extends MainBikes {

    private Station station;

    private WS_BikesUnlock ws_bikesUnlock;
    private WS_GetBikes ws_getBikes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bikes);
        myOnCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            // RegisterBewegen launches this screen with the Station under "paragem" in an
            // EXTRA_INTENT bundle, the same layout read here.
            station = bundle.getParcelable("paragem");
        }

        // Get station Bikes if they don't already exist
        if (station.getBikes() == null || station.getBikes().isEmpty()) {
            ws_getBikes = new WS_GetBikes(this, new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // The result is kept on the station before display, so the station and the
                    // shown list hold the same bikes.
                    station.setBikes(ws_getBikes.getBikes());
                    displayBikes(station.getBikes());
                }

                @Override
                public void onError(int errorCode, HashMap errors) {
                    AlertDialog alert = new AlertDialog.Builder(Bikes.this).create();
                    alert.setTitle(getString(R.string.app_name));
                    // Every fetch failure is reported as an authentication error, whatever
                    // errorCode holds.
                    alert.setMessage(getString(R.string.error_autentication));
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The registration screen is addressed by an action string built from
                            // the package resource plus a screen name. It receives the "paragem"
                            // and "location" keys that it reads.
                            Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_register_bewegen));
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("paragem", station);
                            bundle.putParcelable("location", userLocation);
                            i.putExtra(Intent.EXTRA_INTENT, bundle);
                            startActivity(i);
                            // finish closes this screen, so the registration screen replaces it.
                            finish();
                        }
                    });
                    alert.show();
                }
            }, station.getDocaNum());
            ws_getBikes.execute();
        } else {
            displayBikes(station.getBikes());
        }

        // The unlock request is built once with the stored card number and bike key, which are
        // empty strings if registration never saved them. unlockBike later sets the tapped bike on
        // it and executes it.
        ws_bikesUnlock = new WS_BikesUnlock(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                if (ws_bikesUnlock.isBikeUnlocked()) {
                    // The unlocked bike's id and serial number go to preferences under lastBikeId
                    // and lastBikeSerialNumber, the keys that RegisterBewegen clears.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("lastBikeId", ws_bikesUnlock.getBike().getId());
                    editor.putString("lastBikeSerialNumber", ws_bikesUnlock.getBike().getSerialNumber());
                    editor.apply();

                    alertDialog.setMessage(String.format(getString(R.string.success_bike_unlock), ws_bikesUnlock.getSerialNumber()));
                    // Only a successful unlock closes the screen, once the message is dismissed. A
                    // refused or failed unlock shows a message and leaves the list open.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    alertDialog.setMessage(String.format(getString(R.string.error_unlock_bike), ws_bikesUnlock.getSerialNumber()));
                    alertDialog.show();
                }
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                alertDialog.setMessage(String.format(getString(R.string.error_unlock_bike), ws_bikesUnlock.getSerialNumber()));
                alertDialog.show();
            }
        }, sharedPreferences.getString("tcbikesCardNumber", ""), sharedPreferences.getString("chaveBike", ""));
        ws_bikesUnlock.setShowLoading(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_getBikes != null) {
            // Either request may be null, for example ws_getBikes when the station already had
            // bikes, so each cancel is guarded.
            ws_getBikes.cancelRequest(this);
        }
        if (ws_bikesUnlock != null) {
            ws_bikesUnlock.cancelRequest(this);
        }
    }

    @Override
    protected void displayBikes(ArrayList<Bike> bikes) {
        // A new adapter is set on every call, so the rows always reflect the list passed in.
        recyclerView.setAdapter(new AdapterBikes(this, bikes) {
            @Override
            public void onClickBike(Bike bike) {
                showDialogBike(bike);
            }
        });
    }

    @Override
    protected void unlockBike(Bike bike) {
        ws_bikesUnlock.setBike(bike);
        ws_bikesUnlock.execute();
    }

    @Override
    protected void showDialogBike(Bike bike) {
        Location bikeDocaLocation = new Location("dummyProvider");
        bikeDocaLocation.setLatitude(station.getLatitude());
        bikeDocaLocation.setLongitude(station.getLongitude());
        // The distance to the station is only logged. The decision below uses the bike's own
        // location.
        Log.w("WOW", "Distance to Doca " + bike.getSerialNumber() + "-> " + userLocation.distanceTo(bikeDocaLocation));

        // The dialog flag is true only when the user is within 50 metres of the bike, since
        // distanceTo returns metres: 49.9 gives true, 50.1 gives false.
        showDialogBike(bike, userLocation.distanceTo(bike.getLocation()) <= 50F);
    }

}

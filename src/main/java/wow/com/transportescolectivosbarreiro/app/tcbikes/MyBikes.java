/*
 * Shows the user's own bikes, fetched from the web service when the screen is created, and lets
 * the user resume a bike left at an intermediate stop. AdapterMyBikes styles the rows. Only bikes
 * whose cycle status is Bike.INTERMEDIATE_STOP open the inherited bike dialog, and the unlock goes
 * through the intermediate unlock request. A failed list fetch shows an authentication error and
 * closes the screen when the error is dismissed.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen.WS_GetMyBikes;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen.WS_UnlockBikeIntermediate;

public class MyBikes extends MainBikes {

    private ArrayList<Bike> bikes;
    private WS_GetMyBikes ws_getMyBikes;
    private WS_UnlockBikeIntermediate ws_unlockBikeIntermediate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bikes);
        myOnCreate(savedInstanceState);

        // The list starts empty, so the fetch below runs each time the activity is created.
        bikes = new ArrayList<>();
        if (bikes.isEmpty()) {
            ws_getMyBikes = new WS_GetMyBikes(this, new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    // The fetched list replaces the field before display, so the field and the
                    // adapter share the same list.
                    bikes = ws_getMyBikes.getBikes();
                    displayBikes(bikes);
                }

                @Override
                public void onError(int errorCode, HashMap errors) {
                    AlertDialog alert = new AlertDialog.Builder(MyBikes.this).create();
                    alert.setTitle(getString(R.string.app_name));
                    // Every fetch failure is shown as an authentication error, and dismissing it
                    // closes the screen.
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
                            finish();
                        }
                    });
                    alert.show();
                }
            });
            ws_getMyBikes.execute();
        } else {
            displayBikes(bikes);
        }

        // The intermediate unlock request is created once with no bike. unlockBike sets the tapped
        // bike on it before each execute.
        ws_unlockBikeIntermediate = new WS_UnlockBikeIntermediate(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                if (ws_unlockBikeIntermediate.isBikeUnlocked()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // These are the same preference keys the station unlock writes, so the last
                    // unlocked bike is recorded whichever screen unlocked it.
                    editor.putString("lastBikeId", ws_unlockBikeIntermediate.getBike().getId());
                    editor.putString("lastBikeSerialNumber", ws_unlockBikeIntermediate.getBike().getSerialNumber());
                    editor.apply();

                    alertDialog.setMessage(String.format(getString(R.string.success_bike_unlock), ws_unlockBikeIntermediate.getBike().getSerialNumber()));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    // Both the refused path and the error path name the tapped bike, read through
                    // the request's bike, and leave the screen open.
                    alertDialog.setMessage(String.format(getString(R.string.error_unlock_bike), ws_unlockBikeIntermediate.getBike().getSerialNumber()));
                    alertDialog.show();
                }
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                alertDialog.setMessage(String.format(getString(R.string.error_unlock_bike), ws_unlockBikeIntermediate.getBike().getSerialNumber()));
                alertDialog.show();
            }
        });
        ws_unlockBikeIntermediate.setShowLoading(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is cancelled only if onCreate got as far as building it.
        if (ws_getMyBikes != null) {
            ws_getMyBikes.cancelRequest(this);
        }
        if (ws_unlockBikeIntermediate != null) {
            ws_unlockBikeIntermediate.cancelRequest(this);
        }
    }

    @Override
    protected void displayBikes(ArrayList<Bike> bikes) {
        recyclerView.setAdapter(new AdapterMyBikes(this, bikes) {
            @Override
            public void onClickBike(Bike bike) {
                showDialogBike(bike);
            }
        });
    }

    @Override
    protected void showDialogBike(Bike bike) {
        // Taps on bikes with any other status open no dialog. Passing true marks the bike as
        // reachable without the 50-metre check used in Bikes.
        if (bike.getCycleStatus().equals(Bike.INTERMEDIATE_STOP)) {
            super.showDialogBike(bike, true);
        }
    }

    @Override
    protected void unlockBike(Bike bike) {
        ws_unlockBikeIntermediate.setBike(bike);
        ws_unlockBikeIntermediate.execute();
    }

}

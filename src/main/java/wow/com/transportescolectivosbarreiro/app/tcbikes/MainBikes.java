package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Bike;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

/**
 * Base of the bike lists: the toolbar, the list and the user's location from the intent bundle
 * ("location"), and the dialog that confirms an unlock.
 */
public abstract class MainBikes extends MainActivity {

    protected RecyclerView recyclerView;
    protected Location userLocation;

    protected abstract void displayBikes(ArrayList<Bike> bikes);

    protected abstract void unlockBike(Bike bike);

    protected abstract void showDialogBike(Bike bike);

    /**
     * Called by subclasses right after setContentView.
     */
    protected void myOnCreate(Bundle savedInstanceState) {
        setToolBar(true);

        Bundle bundle = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        if (bundle != null) {
            userLocation = bundle.getParcelable("location");
        }

        recyclerView = (RecyclerView) findViewById(R.id.bikes_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Asks before unlocking the bike when the user is near it; otherwise tells the user to come
     * closer.
     */
    protected void showDialogBike(final Bike bike, boolean near) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name);
        if (near) {
            builder.setMessage(String.format(getString(R.string.question_unlock_bike), bike.getSerialNumber()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.unlock, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unlockBike(bike);
                        }
                    });
        } else {
            builder.setMessage(R.string.warning_bike_far).setPositiveButton(R.string.ok, null);
        }
        builder.show();
    }
}

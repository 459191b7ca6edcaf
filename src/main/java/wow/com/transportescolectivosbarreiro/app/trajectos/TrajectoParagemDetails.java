/*
 * Shows a stop's details when it was opened from a route map. It reads the route id from the
 * nested intent bundle, or from saved state, before the base setup, and limits the schedule
 * request to that route.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.content.Intent;
import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.app.paragens.ParagemDetails;

public class TrajectoParagemDetails  extends ParagemDetails {

    private int idRoute;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if(extras != null){
                idRoute=extras.getInt("route");
            }
        }

        // When recreated, the saved "route" value takes precedence over the intent.
        if(savedInstanceState!=null){
            idRoute=savedInstanceState.getInt("route");
        }

        // Called last so idRoute is already set when the base setup runs.
        super.myOnCreate(savedInstanceState);
    }

    @Override
    protected void getHorarios() {
        // Retargets the inherited schedule request to this route before executing it.
        ws_getHorario.setIdRoute(idRoute);
        ws_getHorario.execute();
    }
}

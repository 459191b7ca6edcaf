/*
 * Stop timetable screen specialised for adding a My Bus alert. It reads the alert count passed by
 * MyBus and lists departures through AdapterHorariosMyBus, so row taps reach onClick. While fewer
 * than two alerts exist, onClick opens DialogAddMyBus for the tapped departure; otherwise it shows
 * a limit message. The dialog calls back onClickAdd, which sends the route, departure, stop and
 * warning minutes through WS_SetMyBus.
 */
package wow.com.transportescolectivosbarreiro.app.mybus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Horario;
import wow.com.transportescolectivosbarreiro.app.paragens.ParagemDetails;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_SetMyBus;

public class MyBusDetails extends ParagemDetails implements View.OnClickListener, DialogAddMyBus.AddMyBusListener {

    private WS_SetMyBus ws_setMyBus;

    /**
     * Number of alerts the user already has, as passed by MyBus; it stays 0 when the intent
     * carries no bundle.
     */
    private int schedulsSize;
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        super.myOnCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if (b != null) {
                schedulsSize = b.getInt("schedules");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any add request still running when the screen is destroyed.
        if (ws_setMyBus != null)
            ws_setMyBus.cancelRequest(this);
    }

    @Override
    protected void setAdapter() {
        // Replaces the parent's adapter so rows use the My Bus layout and send clicks to this
        // activity.
        AdapterHorariosMyBus adapterHorariosMyBus = new AdapterHorariosMyBus(this);
        adapterHorariosMyBus.setHorarios(horarios);
        recyclerView.setAdapter(adapterHorariosMyBus);
        adapterHorariosMyBus.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // The limit of 2 matches the two rows MyBus can show. With one alert, 1 < 2 and the dialog
        // opens; with two, the schedul_max message appears instead.
        if(schedulsSize < 2) {
            // The row tag holds the tapped departure's index into horarios, parsed from its string
            // form.
            int pos = Integer.valueOf(v.getTag().toString());
            DialogFragment newFragment = new DialogAddMyBus();

            Bundle bundle = new Bundle();
            bundle.putParcelable("horario", horarios.get(pos));
            newFragment.setArguments(bundle);

            newFragment.show(getSupportFragmentManager(), "dialogMyBus");
        } else {
            alertDialog.setMessage(getString(R.string.schedul_max));
            alertDialog.show();
        }
    }

    @Override
    public void onClickAdd(Horario horario, int minutesBefore) {
        // On success, the server's full list goes back to MyBus with RESULT_OK and the screen
        // closes. On error, the screen stays open and says so.
        ws_setMyBus = new WS_SetMyBus(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(MyBusDetails.this, getString(R.string.success_sheduled), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("schedules", ws_setMyBus.getScheduls());

                intent.putExtra(Intent.EXTRA_INTENT, bundle);
                MyBusDetails.this.setResult(RESULT_OK,intent);

                MyBusDetails.this.finish();
            }

            @Override
            public void onError(int resCode, HashMap errors) {
                onShowAlert(getString(R.string.erro_webservices));
            }
        }, sharedPreferences.getInt("user_id", 0));

        // All request fields are set before execute(): route, departure and carreira come from the
        // chosen Horario, stop id and name from this screen's paragem, and the alert time from the
        // dialog's minutes.
        ws_setMyBus.setShowLoading(true);
        ws_setMyBus.setIdRoute(horario.getIdRoute());
        ws_setMyBus.setHour(horario.getHoraSaida());
        ws_setMyBus.setIdStop(paragem.getId());
        ws_setMyBus.setNameRoute(horario.getRotaDesc());
        ws_setMyBus.setNameStop(paragem.getName());
        ws_setMyBus.setnCarreira(horario.getCarreiraNum());
        ws_setMyBus.setTimeAlert(minutesBefore);

        ws_setMyBus.execute();
    }
}

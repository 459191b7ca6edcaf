/*
 * Saves a bus alert for a user. The caller fills in the route, stop, time and alert values through
 * the setters, and the inherited POST then sends them together with id_user. The reply is parsed
 * into the same list WS_GetMyBus builds.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_SetMyBus extends WS_GetMyBus {

    /**
     * Any int left unset goes out as "0", its default value.
     */
    private int nCarreira, idRoute, idStop;
    private String nameRoute, nameStop;
    private SimpleDateFormat sdf;
    private Calendar hour;
    private int timeAlert;

    public WS_SetMyBus(Context context, ListenerWebserviceResponse listener, int id_user) {
        super(context, listener, id_user);

        url = context.getString(R.string.ws_path_realtime) + context.getString(R.string.ws_set_mybus);
        // A 24-hour time pattern, with the locale taken from a string resource.
        sdf = new SimpleDateFormat("HH:mm:ss", new Locale(context.getString(R.string.locale)));
    }

    public void setnCarreira(int nCarreira) {
        this.nCarreira = nCarreira;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    public void setIdStop(int idStop) {
        this.idStop = idStop;
    }

    public void setNameRoute(String nameRoute) {
        this.nameRoute = nameRoute;
    }

    public void setNameStop(String nameStop) {
        this.nameStop = nameStop;
    }

    public void setHour(Calendar hour) {
        this.hour = hour;
    }

    public void setTimeAlert(int timeAlert) {
        this.timeAlert = timeAlert;
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> params = super.setParams();
        params.put("n_carreira", String.valueOf(nCarreira));
        params.put("id_route", String.valueOf(idRoute));
        params.put("id_stop", String.valueOf(idStop));
        params.put("name_route", nameRoute);
        params.put("name_stop", nameStop);
        // Only the time of day is sent, so 14:05 and 30 seconds becomes 14:05:30. setHour must be
        // called first, because hour is read without a null check.
        params.put("hour", sdf.format(hour.getTime()));
        params.put("time_alert", String.valueOf(timeAlert));

        return params;
    }
}

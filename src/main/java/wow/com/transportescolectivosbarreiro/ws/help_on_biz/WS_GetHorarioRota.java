/*
 * Loads one route's timetable from a given moment and groups its start times into hour buckets.
 * Before execute, the caller sets the route and can pass in an existing hour list with setHoras.
 * The route's rotaid and the moment, formatted as yyyy-MM-dd HH:mm, fill the request body and
 * fileName. Each parsed time becomes a Minuto added to the Hora whose day of year and hour match,
 * and a new Hora is created when none does, so results accumulate into the list instead of
 * replacing it.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Hora;
import wow.com.transportescolectivosbarreiro.app.data.Minuto;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetHorarioRota extends WebserviceHelpOnBiz {
    private Calendar date;
    private ArrayList<Hora> horas;
    private Route route;
    private SimpleDateFormat sdf;

    public WS_GetHorarioRota(Context context, ListenerWebserviceResponse listenerWebserviceResponse, long time) {
        super(context, listenerWebserviceResponse);
        this.date = new GregorianCalendar();
        this.date.setTimeInMillis(time);
        // Uses the device's default time zone for both the date and the minute in the request.
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale(context.getString(R.string.locale)));
        this.horas = new ArrayList<>();
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setHoras(ArrayList<Hora> horas) {
        this.horas = horas;
    }

    public ArrayList<Hora> getHoras() {
        return this.horas;
    }

    public void execute() {
        // setRoute must have been called first, because route is read here.
        this.body = String.format(this.context.getString(R.string.ws_get_horario_rota), this.route.getRotaId(), this.sdf.format(this.date.getTime()));
        this.fileName = "ws_get_horario_rota_" + this.route.getRotaId() + "_" + this.sdf.format(this.date.getTime()) + "_pg";
        super.execute();
    }

    protected void parseJson(JSONObject jObj) {
        if (jObj != null) {
            try {
                this.errorCode = 0;
                this.success = true;
                Calendar brd = new GregorianCalendar();
                JSONArray jArray = jObj.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
                if (jArray != null) {
                    // Standard routes get two null place names. Other route names are split at the
                    // first " - ", so "A - B - C" gives "A" and "B - C"; a name without the
                    // separator gives one part, and the second place becomes "".
                    String[] plac = (this.route.isStandard() ? new String[2] : this.route.getName().split(" - ", 2));
                    SimpleDateFormat sdfH = new SimpleDateFormat("HH");
                    SimpleDateFormat sdfMm = new SimpleDateFormat("mm");
                    int j = 0;
                    while (j < jArray.length()) {
                        try {
                            String brdTime = getString(jArray.getJSONObject(j), "starttime");
                            if (brdTime.contains(".")) {
                                brdTime = brdTime.substring(0, brdTime.indexOf("."));
                            }
                            // brd is reused for every row; a new Hora receives a long millis
                            // value, not brd itself, so reusing brd does not move buckets already
                            // created.
                            brd.setTimeInMillis(Utils.getTimeInMillis(brdTime));
                            Minuto minuto = new Minuto(sdfMm.format(brd.getTime()), plac[0], plac.length > 1 ? plac[1] : "");

                            // find the hour bucket with the same day of year and hour of day
                            int k;
                            for (k = 0; k < this.horas.size(); k++) {
                                Hora hora = this.horas.get(k);
                                if (hora.getDate().get(Calendar.DAY_OF_YEAR) == brd.get(Calendar.DAY_OF_YEAR) && hora.getDate().get(Calendar.HOUR_OF_DAY) == brd.get(Calendar.HOUR_OF_DAY)) {
                                    break;
                                }
                            }
                            // Buckets are appended in the order their hours first appear and are
                            // not sorted: rows at 08:05, 08:40 and 07:10 on one day give an 08
                            // bucket holding 05 and 40, then a 07 bucket holding 10.
                            if (k == this.horas.size()) {
                                this.horas.add(new Hora(brd.getTimeInMillis(), sdfH.format(brd.getTime())));
                            }
                            this.horas.get(k).addMinutos(minuto);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        j++;
                    }
                    return;
                }
                return;
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
                return;
            }
        }
        this.success = false;
    }
}

/*
 * Fetches the current day's departure times and returns them as Horario objects sorted by
 * departure time. The constructor fixes the request for one route id and the current date, with
 * the query time set to 04:00:00. Because each response row carries its own idroute, setIdRoute
 * can narrow the parsed rows to a single route. Rows without horasaida are ignored.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Horario;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetHorario extends WebserviceHelpOnBiz {
    private ArrayList<Horario> horarios;
    private int idRoute;

    public WS_GetHorario(Context context, ListenerWebserviceResponse listenerWebserviceResponse, int idRoute) {
        super(context, listenerWebserviceResponse);
        Calendar now = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale(context.getString(R.string.locale)));
        // The date comes from the device clock at construction, so an object built just before
        // midnight still asks for the day it was built on.
        this.body = String.format(context.getString(R.string.ws_get_horario), idRoute, sdf.format(now.getTime()) + " 04:00:00");
        // Route and date both go into the name, so each day's result has a different fileName,
        // e.g. route 12 gives ws_get_horario_12_ followed by the date and _pg.
        this.fileName = "ws_get_horario_" + idRoute + "_" + sdf.format(now.getTime()) + "_pg";
        // Parsing starts unfiltered: the idRoute argument only shapes the request body, and the
        // row filter applies only once setIdRoute is called.
        this.idRoute = -1;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    public ArrayList<Horario> getHorarios() {
        return this.horarios;
    }

    protected void parseJson(JSONObject jObj) {
        this.horarios = new ArrayList<>();
        if (jObj != null) {
            try {
                this.errorCode = 0;
                this.success = true;
                JSONArray jArray = jObj.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            // -1 means no route filter
                            if (jArray.getJSONObject(i).has("horasaida") && (this.idRoute == -1 || this.idRoute == getInt(jArray.getJSONObject(i), "idroute"))) {
                                Horario horario = new Horario();
                                horario.setIdRoute(getInt(jArray.getJSONObject(i), "idroute"));
                                horario.setRotaDesc(getString(jArray.getJSONObject(i), "rotadesc"));
                                // replaceFirst removes only the first space, so a single leading
                                // space is dropped and any further leading spaces stay.
                                if (horario.getRotaDesc().startsWith(" ")) {
                                    horario.setRotaDesc(horario.getRotaDesc().replaceFirst(" ", ""));
                                }
                                String horaSaida = getString(jArray.getJSONObject(i), "horasaida");
                                // Everything from the first "." onward is cut off before parsing,
                                // so "10:15:00.000" becomes "10:15:00".
                                if (horaSaida.contains(".")) {
                                    horaSaida = horaSaida.substring(0, horaSaida.indexOf("."));
                                }
                                horario.setHoraSaida(Utils.getTimeInMillis(horaSaida));
                                horario.setCarreiraNum(getInt(jArray.getJSONObject(i), "carreiranum"));
                                this.horarios.add(horario);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorted after filtering, so getHorarios lists departures in time order
                    // whatever order the response used.
                    Collections.sort(this.horarios, new Comparator<Horario>() {
                        public int compare(Horario lhs, Horario rhs) {
                            return lhs.getHoraSaida().compareTo(rhs.getHoraSaida());
                        }
                    });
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

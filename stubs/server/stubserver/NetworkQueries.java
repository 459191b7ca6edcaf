package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help-on-biz queries that several screens share, answered from the network: all stops, the
 * careers, a stop's departures on a day, and a route's stops in order.
 */
public class NetworkQueries {

    static void register() {
        HelpOnBiz.QUERIES.put("get_paragensall", NetworkQueries::paragensAll);
        HelpOnBiz.QUERIES.put("get_carreiras", NetworkQueries::carreiras);
        HelpOnBiz.QUERIES.put("get_horario", NetworkQueries::horario);
        HelpOnBiz.QUERIES.put("get_rota_paragens", NetworkQueries::rotaParagens);
    }

    static JSONArray paragensAll(JSONObject request) throws Exception {
        JSONArray stops = new JSONArray();
        for (Network.Stop stop : Network.get().stops) {
            stops.put(new JSONObject().put("idplace", stop.id).put("paragemnome", stop.name)
                    .put("lat", stop.lat).put("long", stop.lon));
        }
        return stops;
    }

    static JSONArray carreiras(JSONObject request) throws Exception {
        JSONArray careers = new JSONArray();
        for (Network.Career career : Network.get().careers) {
            careers.put(new JSONObject().put("codigocarreiratcb", career.number));
        }
        return careers;
    }

    /** Every departure from the stop on the request's day, by the routes that serve it. */
    static JSONArray horario(JSONObject request) throws Exception {
        int stopId = request.getInt("stop");
        LocalDate date = LocalDate.parse(request.getString("date").substring(0, 10));
        JSONArray departures = new JSONArray();
        for (Network.Route route : Network.get().routes()) {
            int index = route.indexOf(stopId);
            // A route's last stop is where it ends: nothing departs from it.
            if (index < 0 || index == route.stops.size() - 1) {
                continue;
            }
            for (int start : route.departures(date)) {
                LocalDateTime time = date.atStartOfDay().plusMinutes(start + route.offsets.get(index));
                departures.put(new JSONObject().put("horasaida", Network.format(time)).put("idroute", route.id)
                        .put("rotadesc", route.name).put("carreiranum", route.career.number));
            }
        }
        return departures;
    }

    /** The route's stops in order, as segments from one stop to the next. */
    static JSONArray rotaParagens(JSONObject request) throws Exception {
        Network.Route route = Network.get().route(request.getInt("route"));
        JSONArray segments = new JSONArray();
        for (int i = 0; route != null && i < route.stops.size() - 1; i++) {
            Network.Stop depart = route.stops.get(i);
            Network.Stop arrive = route.stops.get(i + 1);
            segments.put(new JSONObject()
                    .put("idplacedepart", depart.id).put("paragemdepartnome", depart.name)
                    .put("paragemdepartlat", depart.lat).put("paragemdepartlong", depart.lon)
                    .put("idplacearrive", arrive.id).put("paragemarrivenome", arrive.name)
                    .put("paragemarrivelat", arrive.lat).put("paragemarrivelong", arrive.lon));
        }
        return segments;
    }
}

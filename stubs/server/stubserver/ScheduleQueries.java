package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help-on-biz queries of the schedules screen, answered from the network: a career's routes,
 * and a route's departures on a day from a given time.
 */
public class ScheduleQueries {

    static void register() {
        HelpOnBiz.QUERIES.put("get_rota_carreira2", ScheduleQueries::rotaCarreira2);
        HelpOnBiz.QUERIES.put("get_horario_rota", ScheduleQueries::horarioRota);
    }

    /** The career's routes: type 1 from Barreiro, 2 to Barreiro, else circulation; class 1 = standard. */
    static JSONArray rotaCarreira2(JSONObject request) throws Exception {
        Network.Career career = Network.get().career(Integer.parseInt(request.getString("career")));
        JSONArray routes = new JSONArray();
        for (int i = 0; career != null && i < career.routes.size(); i++) {
            Network.Route route = career.routes.get(i);
            routes.put(new JSONObject().put("idroute", route.id).put("rotaid", route.rota).put("nomerota", route.name)
                    .put("tiporotaid", route.type).put("classificacaorota", route.standard ? 1 : 2));
        }
        return routes;
    }

    /** The route's trips that start on the request's day at or after its time ("yyyy-MM-dd HH:mm"). */
    static JSONArray horarioRota(JSONObject request) throws Exception {
        Network.Route route = Network.get().route(request.getInt("rota"));
        LocalDateTime from = LocalDateTime.parse(request.getString("date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        JSONArray trips = new JSONArray();
        if (route == null) {
            return trips;
        }
        for (int start : route.departures(from.toLocalDate())) {
            LocalDateTime time = from.toLocalDate().atStartOfDay().plusMinutes(start);
            if (!time.isBefore(from)) {
                trips.put(new JSONObject().put("starttime", Network.format(time)));
            }
        }
        return trips;
    }
}

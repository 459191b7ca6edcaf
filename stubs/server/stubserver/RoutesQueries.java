package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help-on-biz queries of the routes screens, answered from the network: a career's routes,
 * and the routes that go from one stop to another.
 */
public class RoutesQueries {

    static void register() {
        HelpOnBiz.QUERIES.put("get_rota_carreira", RoutesQueries::rotaCarreira);
        HelpOnBiz.QUERIES.put("get_carreiras_pontos", RoutesQueries::carreirasPontos);
    }

    static JSONArray rotaCarreira(JSONObject request) throws Exception {
        Network.Career career = Network.get().career(request.getInt("career"));
        JSONArray routes = new JSONArray();
        for (int i = 0; career != null && i < career.routes.size(); i++) {
            routes.put(new JSONObject().put("idroute", career.routes.get(i).id).put("nomerota", career.routes.get(i).name));
        }
        return routes;
    }

    /**
     * Each route that stops at the origin and later at the destination, with the travel time
     * between them (the difference of their timetable offsets) as "HH:mm:ss".
     */
    static JSONArray carreirasPontos(JSONObject request) throws Exception {
        int origin = request.getInt("origin");
        int destination = request.getInt("destination");
        JSONArray routes = new JSONArray();
        for (Network.Route route : Network.get().routes()) {
            int from = route.indexOf(origin);
            int to = -1;
            // A circular route ends where it starts: look for the destination after the origin.
            for (int i = from + 1; from >= 0 && to < 0 && i < route.stops.size(); i++) {
                if (route.stops.get(i).id == destination) {
                    to = i;
                }
            }
            if (to < 0) {
                continue;
            }
            int minutes = route.offsets.get(to) - route.offsets.get(from);
            routes.put(new JSONObject().put("idroute", route.id).put("rotaid", route.rota).put("nomerota", route.name)
                    .put("carreiranum", route.career.number)
                    .put("tempoviagem", String.format("%02d:%02d:00", minutes / 60, minutes % 60)));
        }
        return routes;
    }
}

/*
 * Sends each /api/ path to its answer: the route's path, vehicles, next bus or My Bus alerts (get,
 * set, remove); other paths get 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The company's real-time service (GET and POST under /api/), answered from the network and the
 * server's clock.
 */
public class RealTime implements StubServer.Service {

    @Override
    public void handle(Exchange exchange) throws Exception {
        switch (exchange.path) {
            case "/api/kml":
                exchange.reply(200, kml(Integer.parseInt(exchange.query.get("id_route"))).toString());
                break;
            case "/api/vehicles":
                Vehicles.vehicles(exchange);
                break;
            case "/api/next_bus":
                Vehicles.nextBus(exchange);
                break;
            case "/api/get_mybus":
            case "/api/set_mybus":
            case "/api/remove_mybus":
                MyBusAlerts.handle(exchange, exchange.path.substring(5, exchange.path.indexOf("_mybus")));
                break;
            default:
                exchange.reply(404, "{}");
        }
    }

    /** The route's path: the places of its stops, in order. */
    static JSONArray kml(int routeId) throws Exception {
        JSONArray coords = new JSONArray();
        Network.Route route = Network.get().route(routeId);
        for (int i = 0; route != null && i < route.stops.size(); i++) {
            coords.put(new JSONObject().put("latitude", route.stops.get(i).lat).put("longitude", route.stops.get(i).lon));
        }
        return new JSONArray().put(new JSONObject().put("coords", coords));
    }
}

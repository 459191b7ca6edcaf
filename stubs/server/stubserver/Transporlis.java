package stubserver;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The trip planner (Transporlis): one URL taking the form fields login, password (not checked),
 * action and params (a JSON text), answering {"hasError":0,"results":{...}}. Operators and their stops come
 * from stubs/data/operators.json and the network (whose stops are the bus company's, operator 41).
 * A route is planned on the network: a walk to a stop, one ride of a route that serves it to a stop
 * after it, and a walk to the end, the ride being the first one of the timetable from the time the
 * stop is reached; the earliest arrival wins, and so does a walk alone when it arrives sooner.
 */
public class Transporlis implements StubServer.Service {
    static final int BUS = 41;
    static final int WALKING = -1;
    /** The farthest walk to or from a stop, in metres. */
    static final double WALK = 1000;
    /** Walking pace, metres a minute. */
    static final double PACE = 80;

    @Override
    public void handle(Exchange exchange) throws Exception {
        Map<String, String> form = exchange.form();
        JSONObject params = new JSONObject(form.getOrDefault("params", "{}"));
        JSONObject results = new JSONObject();
        switch (form.getOrDefault("action", "")) {
            case "GetOperators":
                JSONArray data = data(), operators = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject operator = data.getJSONObject(i);
                    operators.put(new JSONObject().put("Id", operator.getInt("id")).put("Name", operator.getString("name")));
                }
                results.put("GetOperatorsResult", new JSONObject().put("Operator", operators));
                break;
            case "GetStopsByName":
                results.put("GetStopsByNameResult", new JSONObject().put("Stop", stops(params.optString("stopName"))));
                break;
            case "GetRoute":
                JSONObject route = route(params);
                if (route == null) {
                    exchange.reply(200, new JSONObject().put("hasError", 1).put("message", "No route found").toString());
                    return;
                }
                results.put("GetRouteResult", route);
                break;
            default:
                exchange.reply(200, new JSONObject().put("hasError", 1).put("message", "Unknown action").toString());
                return;
        }
        exchange.reply(200, new JSONObject().put("hasError", 0).put("results", results).toString());
    }

    static JSONArray data() throws Exception {
        return new JSONObject(BackOffice.read(Paths.get("data", "operators.json"))).getJSONArray("operators");
    }

    /** The stops of every operator whose name holds the text, whatever its case. */
    static JSONArray stops(String text) throws Exception {
        String wanted = text.trim().toLowerCase();
        JSONArray found = new JSONArray();
        for (Network.Stop stop : Network.get().stops) {
            if (stop.name.toLowerCase().contains(wanted)) {
                found.put(stop(stop.id, stop.name, stop.lat, stop.lon, BUS));
            }
        }
        JSONArray data = data();
        for (int o = 0; o < data.length(); o++) {
            JSONObject operator = data.getJSONObject(o);
            JSONArray stops = operator.optJSONArray("stops");
            for (int i = 0; stops != null && i < stops.length(); i++) {
                JSONObject stop = stops.getJSONObject(i);
                if (stop.getString("name").toLowerCase().contains(wanted)) {
                    found.put(stop(stop.getInt("id"), stop.getString("name"), stop.getDouble("lat"), stop.getDouble("lon"),
                            operator.getInt("id")));
                }
            }
        }
        return found;
    }

    static JSONObject stop(int id, String name, double lat, double lon, int operator) throws Exception {
        return new JSONObject().put("Id", id).put("Name", name).put("Coordinate", coordinate(lat, lon))
                .put("Operators", new JSONArray().put(new JSONObject().put("int", operator)));
    }

    static JSONObject coordinate(double lat, double lon) throws Exception {
        return new JSONObject().put("Latitude", lat).put("Longitude", lon);
    }

    /** The trip from begin to endPoints.Coordinate leaving at dateAndTime, or null when none is found. */
    static JSONObject route(JSONObject params) throws Exception {
        JSONObject begin = params.getJSONObject("begin");
        JSONObject end = params.getJSONObject("endPoints").getJSONObject("Coordinate");
        double fromLat = begin.getDouble("Latitude"), fromLon = begin.getDouble("Longitude");
        double toLat = end.getDouble("Latitude"), toLon = end.getDouble("Longitude");
        // Timetables are in minutes: so is the plan.
        LocalDateTime asked = LocalDateTime.parse(params.getString("dateAndTime"), Network.DATE_TIME).truncatedTo(ChronoUnit.MINUTES);

        double direct = Network.distance(fromLat, fromLon, toLat, toLon);
        LocalDateTime bestArrival = direct <= WALK ? asked.plusMinutes(minutes(direct)) : null;
        Network.Route bestRoute = null;
        int bestBoard = 0, bestAlight = 0;
        LocalDateTime bestDeparture = null;
        for (Network.Route route : Network.get().routes()) {
            for (int i = 0; i < route.stops.size() - 1; i++) {
                Network.Stop board = route.stops.get(i);
                double toStop = Network.distance(fromLat, fromLon, board.lat, board.lon);
                LocalDateTime departure = toStop > WALK ? null : departure(route, i, asked.plusMinutes(minutes(toStop)));
                for (int j = i + 1; departure != null && j < route.stops.size(); j++) {
                    Network.Stop alight = route.stops.get(j);
                    double fromStop = Network.distance(alight.lat, alight.lon, toLat, toLon);
                    if (fromStop > WALK) {
                        continue;
                    }
                    LocalDateTime arrival = departure.plusMinutes(route.offsets.get(j) - route.offsets.get(i) + minutes(fromStop));
                    if (bestArrival == null || arrival.isBefore(bestArrival)) {
                        bestArrival = arrival;
                        bestRoute = route;
                        bestBoard = i;
                        bestAlight = j;
                        bestDeparture = departure;
                    }
                }
            }
        }
        if (bestArrival == null) {
            return null;
        }

        JSONArray sections = new JSONArray();
        double price = 0;
        if (bestRoute == null) {
            sections.put(walk(asked, fromLat, fromLon, toLat, toLon, "A pé até ao destino"));
        } else {
            Network.Stop board = bestRoute.stops.get(bestBoard);
            Network.Stop alight = bestRoute.stops.get(bestAlight);
            JSONObject toStop = walk(asked, fromLat, fromLon, board.lat, board.lon, "A pé até à paragem " + board.name);
            JSONArray path = new JSONArray();
            double metres = 0;
            for (int k = bestBoard; k <= bestAlight; k++) {
                Network.Stop stop = bestRoute.stops.get(k);
                path.put(coordinate(stop.lat, stop.lon));
                if (k > bestBoard) {
                    Network.Stop previous = bestRoute.stops.get(k - 1);
                    metres += Network.distance(previous.lat, previous.lon, stop.lat, stop.lon);
                }
            }
            LocalDateTime arrival = bestDeparture.plusMinutes(bestRoute.offsets.get(bestAlight) - bestRoute.offsets.get(bestBoard));
            price = operator(BUS).getDouble("fare");
            JSONObject ride = section(bestDeparture, arrival, "Bus", metres, price,
                    "Carreira " + bestRoute.career.number + " " + bestRoute.name + ": " + board.name + " - " + alight.name,
                    path, BUS)
                    .put("WaitingTime", time(LocalDateTime.parse(toStop.getString("EndDateTime"), Network.DATE_TIME), bestDeparture));
            sections.put(toStop).put(ride).put(walk(arrival, alight.lat, alight.lon, toLat, toLon, "A pé até ao destino"));
        }

        int distance = 0;
        for (int i = 0; i < sections.length(); i++) {
            distance += sections.getJSONObject(i).getInt("Distance");
        }
        // One ride at most: no transfers.
        return new JSONObject().put("BeginDateTime", Network.format(asked)).put("EndDateTime", Network.format(bestArrival))
                .put("Distance", distance).put("Price", price).put("StopOvers", 0)
                .put("RouteSections", new JSONObject().put("RouteSection", sections));
    }

    /** The first trip of the route that is at its stop i at or after the time, that day or the next. */
    static LocalDateTime departure(Network.Route route, int i, LocalDateTime time) {
        for (LocalDate day = time.toLocalDate(); !day.isAfter(time.toLocalDate().plusDays(1)); day = day.plusDays(1)) {
            for (int start : route.departures(day)) {
                LocalDateTime atStop = day.atStartOfDay().plusMinutes(start + route.offsets.get(i));
                if (!atStop.isBefore(time)) {
                    return atStop;
                }
            }
        }
        return null;
    }

    static JSONObject walk(LocalDateTime from, double lat1, double lon1, double lat2, double lon2, String description) throws Exception {
        double metres = Network.distance(lat1, lon1, lat2, lon2);
        return section(from, from.plusMinutes(minutes(metres)), "Walk", metres, 0, description,
                new JSONArray().put(coordinate(lat1, lon1)).put(coordinate(lat2, lon2)), WALKING);
    }

    static JSONObject section(LocalDateTime begin, LocalDateTime end, String mode, double metres, double price,
                              String description, JSONArray path, int operator) throws Exception {
        return new JSONObject().put("BeginDateTime", Network.format(begin)).put("EndDateTime", Network.format(end))
                .put("TravelMode", mode).put("Distance", (int) Math.round(metres)).put("Price", price)
                .put("TravelTime", time(begin, end)).put("Description", description)
                .put("CoordinatesList", new JSONObject().put("Coordinates", new JSONArray().put(new JSONObject().put("Coordinate", path))))
                .put("Operator", new JSONObject().put("Id", operator).put("Name", operator == WALKING ? "A pé" : operator(operator).getString("name")));
    }

    static long minutes(double metres) {
        return (long) Math.ceil(metres / PACE);
    }

    /** The time between the two, as "H:mm:ss". */
    static String time(LocalDateTime from, LocalDateTime to) {
        long seconds = Duration.between(from, to).getSeconds();
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static JSONObject operator(int id) throws Exception {
        JSONArray operators = data();
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getInt("id") == id) {
                return operators.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("operator " + id);
    }
}

/*
 * Loads the bus network once, on the first call to get(), from data/network.json under the
 * stubs.dir property (default stubs), and keeps it for the rest of the process. Stops are read
 * before careers, so each route's stop ids can be resolved through stop(), and each route links
 * back to its career. A route's timetable for each day type is a string of spans
 * "HH:mm-HH:mm/every", which departures() expands into start minutes. Any failure to read or parse
 * the file becomes an IllegalStateException.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stub server's bus network, read from stubs/data/network.json: stops, careers, their routes
 * and timetables. Every timetable answer is computed from it.
 */
public class Network {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static class Stop {
        public int id;
        public String name;
        public double lat, lon;
        /** The stop-request validator, or 0. */
        public int validator;
    }

    public static class Career {
        public int number;
        public String name;
        public final List<Route> routes = new ArrayList<>();
    }

    public static class Route {
        public int id, rota, type;
        public String name;
        public boolean standard;
        public Career career;
        public final List<Stop> stops = new ArrayList<>();
        /** Minutes from the route's start to each stop, in the order of stops. */
        public final List<Integer> offsets = new ArrayList<>();
        final Map<String, String> departures = new LinkedHashMap<>();

        /** The trips' starts on that day, in minutes after midnight, in order. */
        public List<Integer> departures(LocalDate date) {
            List<Integer> starts = new ArrayList<>();
            String spans = departures.getOrDefault(dayType(date), "");
            for (String span : spans.split(",")) {
                if (span.isEmpty()) {
                    continue;
                }
                String[] fromTo = span.split("/")[0].split("-");
                int every = Integer.parseInt(span.split("/")[1]);
                for (int m = minutes(fromTo[0]); m <= minutes(fromTo[1]); m += every) {
                    starts.add(m);
                }
            }
            return starts;
        }

        /** The position of the stop on this route, or -1. */
        public int indexOf(int stopId) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).id == stopId) {
                    return i;
                }
            }
            return -1;
        }
    }

    private static Network network;

    public final List<Stop> stops = new ArrayList<>();
    public final List<Career> careers = new ArrayList<>();

    public static synchronized Network get() {
        if (network == null) {
            network = new Network();
        }
        return network;
    }

    private Network() {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "network.json")), "UTF-8"));
            JSONArray stopsJson = data.getJSONArray("stops");
            for (int i = 0; i < stopsJson.length(); i++) {
                JSONObject s = stopsJson.getJSONObject(i);
                Stop stop = new Stop();
                stop.id = s.getInt("id");
                stop.name = s.getString("name");
                stop.lat = s.getDouble("lat");
                stop.lon = s.getDouble("lon");
                stop.validator = s.optInt("validator");
                stops.add(stop);
            }
            JSONArray careersJson = data.getJSONArray("careers");
            for (int i = 0; i < careersJson.length(); i++) {
                JSONObject c = careersJson.getJSONObject(i);
                Career career = new Career();
                career.number = c.getInt("number");
                career.name = c.getString("name");
                JSONArray routesJson = c.getJSONArray("routes");
                for (int j = 0; j < routesJson.length(); j++) {
                    JSONObject r = routesJson.getJSONObject(j);
                    Route route = new Route();
                    route.id = r.getInt("id");
                    route.rota = r.getInt("rota");
                    route.type = r.getInt("type");
                    route.name = r.getString("name");
                    route.standard = r.getBoolean("standard");
                    route.career = career;
                    JSONArray routeStops = r.getJSONArray("stops");
                    for (int k = 0; k < routeStops.length(); k++) {
                        route.stops.add(stop(routeStops.getJSONArray(k).getInt(0)));
                        route.offsets.add(routeStops.getJSONArray(k).getInt(1));
                    }
                    JSONObject departures = r.getJSONObject("departures");
                    for (String dayType : new String[]{"weekday", "saturday", "sunday"}) {
                        route.departures.put(dayType, departures.getString(dayType));
                    }
                    career.routes.add(route);
                }
                careers.add(career);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/network.json", e);
        }
    }

    public Stop stop(int id) {
        for (Stop stop : stops) {
            if (stop.id == id) {
                return stop;
            }
        }
        return null;
    }

    public Career career(int number) {
        for (Career career : careers) {
            if (career.number == number) {
                return career;
            }
        }
        return null;
    }

    public List<Route> routes() {
        List<Route> routes = new ArrayList<>();
        for (Career career : careers) {
            routes.addAll(career.routes);
        }
        return routes;
    }

    /** The route with that id or that rota id, or null. */
    public Route route(int id) {
        for (Route route : routes()) {
            if (route.id == id || route.rota == id) {
                return route;
            }
        }
        return null;
    }

    static String dayType(LocalDate date) {
        return date.getDayOfWeek() == DayOfWeek.SUNDAY ? "sunday"
                : date.getDayOfWeek() == DayOfWeek.SATURDAY ? "saturday" : "weekday";
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    public static String format(LocalDateTime dateTime) {
        return DATE_TIME.format(dateTime);
    }

    /** Metres between two points on the earth. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

package stubserver;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The real-time service's buses, from the timetable: each trip that has started and not ended is
 * a bus between two stops of its route, and a stop's next bus is the next trip's arrival there.
 */
public class Vehicles {
    /** The service's clock: the machine's, unless a test sets another. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    /** GET vehicles[?id_route=N]: the buses running now, of every route or of one. */
    static void vehicles(Exchange exchange) throws Exception {
        exchange.reply(200, running(LocalDateTime.now(clock), Integer.parseInt(exchange.query.getOrDefault("id_route", "0"))).toString());
    }

    /** GET next_bus?id_route=N&id_stop=M: {"EstimatedArriveDate":{"DateTime":"/Date(ms)/"}}, null when none is left today. */
    static void nextBus(Exchange exchange) throws Exception {
        LocalDateTime next = nextBus(LocalDateTime.now(clock), Integer.parseInt(exchange.query.get("id_route")),
                Integer.parseInt(exchange.query.get("id_stop")));
        exchange.reply(200, new JSONObject().put("EstimatedArriveDate", next == null ? JSONObject.NULL
                : new JSONObject().put("DateTime", "/Date(" + next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/")).toString());
    }

    /**
     * The buses running at that time (of the route with that id or rota id, or of all for 0), each
     * placed between the stops it is between in proportion to the time, heading from one to the
     * other. Its ID stays the same for the whole trip.
     */
    public static JSONArray running(LocalDateTime now, int routeId) throws Exception {
        JSONArray vehicles = new JSONArray();
        for (Network.Route route : Network.get().routes()) {
            if (routeId > 0 && route != Network.get().route(routeId)) {
                continue;
            }
            int duration = route.offsets.get(route.offsets.size() - 1);
            LocalDateTime yesterday = now.toLocalDate().minusDays(1).atStartOfDay();
            for (LocalDateTime start : starts(route, now.toLocalDate())) {
                double minutes = Duration.between(start, now).getSeconds() / 60.0;
                if (minutes < 0 || minutes >= duration) {
                    continue;
                }
                int i = 0;
                while (route.offsets.get(i + 1) <= minutes) {
                    i++;
                }
                Network.Stop from = route.stops.get(i);
                Network.Stop to = route.stops.get(i + 1);
                double f = (minutes - route.offsets.get(i)) / (route.offsets.get(i + 1) - route.offsets.get(i));
                vehicles.put(new JSONObject()
                        .put("ID", route.id * 10000 + Duration.between(yesterday, start).toMinutes())
                        .put("Route_Name", route.name)
                        .put("Latitude", from.lat + f * (to.lat - from.lat))
                        .put("Longitude", from.lon + f * (to.lon - from.lon))
                        .put("Direction", heading(from, to))
                        .put("N_Carreira", route.career.number)
                        .put("ID_Route", route.id)
                        .put("Departure_Date", Network.format(start))
                        .put("Total_Duration", duration * 60)
                        .put("Arrival_Date", Network.format(start.plusMinutes(duration))));
            }
        }
        return vehicles;
    }

    /** The route's next arrival at the stop from that time on, that day, or null. */
    public static LocalDateTime nextBus(LocalDateTime now, int routeId, int stopId) {
        Network.Route route = Network.get().route(routeId);
        int index = route == null ? -1 : route.indexOf(stopId);
        if (index < 0) {
            return null;
        }
        for (LocalDateTime start : starts(route, now.toLocalDate())) {
            LocalDateTime arrival = start.plusMinutes(route.offsets.get(index));
            if (!arrival.isBefore(now) && arrival.toLocalDate().equals(now.toLocalDate())) {
                return arrival;
            }
        }
        return null;
    }

    /** The route's trip starts of the day before (still running after midnight) and of the day, in order. */
    private static List<LocalDateTime> starts(Network.Route route, LocalDate date) {
        List<LocalDateTime> starts = new ArrayList<>();
        for (LocalDate day : new LocalDate[]{date.minusDays(1), date}) {
            for (int minute : route.departures(day)) {
                starts.add(day.atStartOfDay().plusMinutes(minute));
            }
        }
        return starts;
    }

    /** Degrees clockwise from north, from one stop towards the other. */
    private static double heading(Network.Stop from, Network.Stop to) {
        double lat1 = Math.toRadians(from.lat);
        double lat2 = Math.toRadians(to.lat);
        double dLon = Math.toRadians(to.lon - from.lon);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}

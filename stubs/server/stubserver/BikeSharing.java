package stubserver;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bike-sharing service (bikes.transit.example: JSON under /api/, each call but the user-id
 * lookup needing the Be-Token header that authentication answers) and the help-on-biz queries
 * about bikes (the stations, a card holder's registration, a bike's unlock at a station). The
 * stations, their bikes and the transit cards come from stubs/data/bikes.json; users, tokens,
 * the bikes' states, trips and reports are kept in memory.
 */
public class BikeSharing implements StubServer.Service {

    public static class Station {
        public int id;
        public String name, dock;
        public double lat, lon;
    }

    public static class Bike {
        public String id, serial, status = "Available", userId = "";
        /** Where the bike is docked, or null while it is out. */
        public Station station;
        public double lat, lon;
    }

    public static class User {
        public String id = UUID.randomUUID().toString(), card, nif, key = UUID.randomUUID().toString();
    }

    public static class Trip {
        public String id = UUID.randomUUID().toString(), userId;
        /** The end station is null while the trip goes on. */
        public Station start, end;
        public long unlockedAt, duration;
        public double length;
    }

    public static final List<Station> stations = new ArrayList<>();
    public static final List<Bike> bikes = new ArrayList<>();
    public static final List<User> users = new ArrayList<>();
    public static final List<Trip> trips = new ArrayList<>();
    /** The malfunction reports as received (cycleId, userId, comments). */
    public static final List<JSONObject> reports = new ArrayList<>();
    private static final Map<String, LocalDate> cards = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();

    static {
        reset();
    }

    static void register() {
        HelpOnBiz.QUERIES.put("get_stations", BikeSharing::getStations);
        HelpOnBiz.QUERIES.put("user_bike", BikeSharing::userBike);
        HelpOnBiz.QUERIES.put("bikes_unlock", BikeSharing::bikesUnlock);
    }

    /** Back to the data file's stations, bikes and cards, with no users, tokens, trips or reports. */
    public static synchronized void reset() {
        stations.clear();
        bikes.clear();
        users.clear();
        trips.clear();
        reports.clear();
        cards.clear();
        tokens.clear();
        try {
            JSONObject data = new JSONObject(BackOffice.read(Paths.get("data", "bikes.json")));
            JSONArray stationsJson = data.getJSONArray("stations");
            for (int i = 0; i < stationsJson.length(); i++) {
                JSONObject s = stationsJson.getJSONObject(i);
                Station station = new Station();
                station.id = s.getInt("id");
                station.name = s.getString("name");
                station.dock = s.getString("dock");
                station.lat = s.getDouble("lat");
                station.lon = s.getDouble("lon");
                stations.add(station);
                for (int j = 0; j < s.getJSONArray("bikes").length(); j++) {
                    Bike bike = new Bike();
                    bike.serial = s.getJSONArray("bikes").getString(j);
                    bike.id = "cycle-" + bike.serial;
                    bike.station = station;
                    bike.lat = station.lat;
                    bike.lon = station.lon;
                    bikes.add(bike);
                }
            }
            JSONArray cardsJson = data.getJSONArray("cards");
            for (int i = 0; i < cardsJson.length(); i++) {
                cards.put(cardsJson.getJSONObject(i).getString("number"), LocalDate.parse(cardsJson.getJSONObject(i).getString("validUntil")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/bikes.json", e);
        }
    }

    static synchronized JSONArray getStations(JSONObject request) throws Exception {
        JSONArray answer = new JSONArray();
        for (Station station : stations) {
            answer.put(new JSONObject().put("paragemid", station.id).put("paragemnome", station.name)
                    .put("docanum", station.dock).put("lat", station.lat).put("long", station.lon));
        }
        return answer;
    }

    /**
     * Registers the holder of a valid card and answers the bike key, or the error the card or
     * tax number gives. The same holder registering again gets the same key.
     */
    public static synchronized JSONObject registerCard(String card, String nif) throws Exception {
        LocalDate validUntil = cards.get(card);
        User user = user(card);
        String error = validUntil == null || validUntil.isBefore(LocalDate.now()) ? "Cartao Sem Validade / Inexistente"
                : !validNif(nif) ? "NIF Invalido"
                : user != null && !user.nif.equals(nif) ? "Cart\u00e3o J\u00e1 Valido" : null;
        if (error != null) {
            return new JSONObject().put("existecard1", "-1").put("descritivoerro1", error);
        }
        if (user == null) {
            user = new User();
            user.card = card;
            user.nif = nif;
            users.add(user);
        }
        return new JSONObject().put("existecard1", "1").put("chavebike1", user.key);
    }

    static JSONArray userBike(JSONObject request) throws Exception {
        return new JSONArray().put(registerCard(request.getString("card"), request.getString("nif")));
    }

    /** Unlocks the bike for the card with its key when the bike is available at a station. */
    static synchronized JSONArray bikesUnlock(JSONObject request) throws Exception {
        User user = user(request.getString("card"));
        Bike bike = bike(request.getString("bike"));
        if (user == null || !user.key.equals(request.getString("key")) || bike == null
                || bike.station == null || !bike.status.equals("Available")) {
            return new JSONArray();
        }
        Trip trip = new Trip();
        trip.userId = user.id;
        trip.start = bike.station;
        trip.unlockedAt = System.currentTimeMillis();
        trips.add(trip);
        bike.status = "InUse";
        bike.userId = user.id;
        bike.station = null;
        return new JSONArray().put(new JSONObject().put("bikenum", Integer.parseInt(bike.serial)));
    }

    @Override
    public void handle(Exchange exchange) throws Exception {
        synchronized (BikeSharing.class) {
            serve(exchange);
        }
    }

    private static void serve(Exchange exchange) throws Exception {
        String path = exchange.path;
        if (path.equals("/api/auth") && exchange.method.equals("POST")) {
            JSONObject body = exchange.json();
            User user = user(body.optString("password"));
            if (user == null || !body.optString("authId").equals(user.card + "@tcb.pt")) {
                exchange.reply(401, "{}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            exchange.header("Be-Token", token);
            exchange.reply(200, "{}");
            return;
        }
        if (path.equals("/api/users") && exchange.method.equals("GET")) {
            JSONArray results = new JSONArray();
            for (User user : users) {
                if ((user.card + "@tcb.pt").equals(exchange.query.get("email"))) {
                    results.put(new JSONObject().put("userId", user.id));
                }
            }
            exchange.reply(200, new JSONObject().put("results", results).toString());
            return;
        }
        User user = tokens.get(exchange.headers.getOrDefault("be-token", ""));
        if (user == null) {
            exchange.reply(401, "{}");
            return;
        }
        String[] parts = path.split("/");
        if (exchange.method.equals("GET") && parts.length == 5 && parts[4].equals("cycles")) {
            JSONArray results = new JSONArray();
            for (Bike bike : bikes) {
                if (parts[2].equals("docks") ? bike.station != null && bike.station.dock.equals(parts[3])
                        : parts[2].equals("users") && bike.userId.equals(parts[3])) {
                    results.put(new JSONObject().put("id", bike.id).put("serialNumber", bike.serial)
                            .put("cycleStatus", bike.status).put("currentUserId", bike.userId)
                            .put("location", new JSONObject().put("latitude", bike.lat).put("longitude", bike.lon)));
                }
            }
            exchange.reply(200, new JSONObject().put("results", results).toString());
        } else if (path.equals("/api/reports") && exchange.method.equals("PUT")) {
            JSONObject report = exchange.json();
            if (bike(report.getString("cycleId")) == null || !report.getString("userId").equals(user.id)) {
                exchange.reply(400, "{}");
                return;
            }
            reports.add(report);
            exchange.reply(200, new JSONObject().put("id", reports.size()).toString());
        } else if (path.startsWith("/api/cycles/unlock/") && exchange.method.equals("POST")) {
            // A bike the user left at an intermediate stop goes on with the user's trip.
            Bike bike = bike(parts[parts.length - 1]);
            if (bike == null || !bike.status.equals("IntermediateStop") || !bike.userId.equals(user.id)) {
                exchange.reply(409, "{}");
                return;
            }
            bike.status = "InUse";
            exchange.reply(204, "");
        } else if (path.equals("/api/routes/my") && exchange.method.equals("POST")) {
            exchange.reply(200, routes(user, exchange.json()).toString());
        } else {
            exchange.reply(404, "{}");
        }
    }

    /**
     * The user's trips in the order and page asked for, their totals, and the stations where
     * they start and end most often. A trip that goes on counts its time so far.
     */
    private static JSONObject routes(User user, JSONObject request) throws Exception {
        List<Trip> mine = new ArrayList<>();
        long totalDuration = 0;
        double totalLength = 0;
        Map<Station, Integer> starts = new LinkedHashMap<>(), ends = new LinkedHashMap<>();
        for (Trip trip : trips) {
            if (trip.userId.equals(user.id)) {
                mine.add(trip);
                totalDuration += duration(trip);
                totalLength += trip.length;
                starts.merge(trip.start, 1, Integer::sum);
                if (trip.end != null) {
                    ends.merge(trip.end, 1, Integer::sum);
                }
            }
        }
        Comparator<Trip> byUnlock = Comparator.comparingLong(trip -> trip.unlockedAt);
        mine.sort("DESC".equals(request.optString("orderType")) ? byUnlock.reversed() : byUnlock);
        JSONArray items = new JSONArray();
        int from = request.optInt("from", 0);
        for (int i = from; i < mine.size() && i < from + request.optInt("size", mine.size()); i++) {
            Trip trip = mine.get(i);
            items.put(new JSONObject().put("id", trip.id).put("startStationName", trip.start.name)
                    .put("endStationName", trip.end == null ? "" : trip.end.name).put("duration", duration(trip))
                    .put("length", trip.length).put("unlockedAt", trip.unlockedAt));
        }
        return new JSONObject().put("items", items).put("totalCount", mine.size())
                .put("totalDuration", totalDuration).put("totalLength", totalLength)
                .put("stationsVisits", new JSONObject().put("topStartStations", top(starts)).put("topEndStations", top(ends)));
    }

    private static long duration(Trip trip) {
        return trip.end == null ? System.currentTimeMillis() - trip.unlockedAt : trip.duration;
    }

    /** The three stations with the most visits, the most first. */
    private static JSONArray top(Map<Station, Integer> visits) throws Exception {
        List<Map.Entry<Station, Integer>> entries = new ArrayList<>(visits.entrySet());
        entries.sort(Map.Entry.<Station, Integer>comparingByValue().reversed());
        JSONArray top = new JSONArray();
        for (int i = 0; i < entries.size() && i < 3; i++) {
            Station station = entries.get(i).getKey();
            top.put(new JSONObject().put("stationId", String.valueOf(station.id)).put("name", station.name)
                    .put("count", entries.get(i).getValue()));
        }
        return top;
    }

    static User user(String card) {
        for (User user : users) {
            if (user.card.equals(card)) {
                return user;
            }
        }
        return null;
    }

    /** The bike with that serial number or id, or null. */
    public static Bike bike(String serialOrId) {
        for (Bike bike : bikes) {
            if (bike.serial.equals(serialOrId) || bike.id.equals(serialOrId)) {
                return bike;
            }
        }
        return null;
    }

    /** A Portuguese tax number: nine digits, the last a mod-11 check digit of the others. */
    static boolean validNif(String nif) {
        if (!nif.matches("\\d{9}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += (nif.charAt(i) - '0') * (9 - i);
        }
        int check = 11 - sum % 11;
        return (check >= 10 ? 0 : check) == nif.charAt(8) - '0';
    }
}

package stubserver;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The real-time service's My Bus alerts (POST forms keyed by id_user, one of BackOffice.users):
 * each answers {"error":0,"result":[...]} with the user's alerts after the change. An unknown
 * user answers error 1 (as a sign-in failure), a bad request or a third alert error 2.
 */
public class MyBusAlerts {
    /** As many alerts as the app lets a user keep. */
    static final int MAX = 2;
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Each user's alerts by user id, in the order they were made. */
    public static final Map<Integer, List<JSONObject>> alerts = new HashMap<>();
    private static int lastId;

    static synchronized void handle(Exchange exchange, String call) throws Exception {
        Map<String, String> form = exchange.form();
        int user;
        try {
            user = Integer.parseInt(form.get("id_user"));
        } catch (NumberFormatException e) {
            exchange.reply(200, new JSONObject().put("error", 2).toString());
            return;
        }
        if (!known(user)) {
            exchange.reply(200, new JSONObject().put("error", 1).put("validationErrors",
                    new JSONObject().put("email", new JSONArray().put("Utilizador desconhecido."))).toString());
            return;
        }
        List<JSONObject> list = alerts.computeIfAbsent(user, k -> new ArrayList<>());
        boolean done = call.equals("get") || (call.equals("set") ? add(list, form) : remove(list, form.get("id")));
        exchange.reply(200, new JSONObject().put("error", done ? 0 : 2).put("result", new JSONArray(list)).toString());
    }

    /** Adds the form's alert for a departure of a route at one of its stops, unless the user has MAX. */
    private static boolean add(List<JSONObject> list, Map<String, String> form) throws Exception {
        try {
            Network.Route route = Network.get().route(Integer.parseInt(form.get("id_route")));
            int time = Integer.parseInt(form.get("time_alert"));
            if (list.size() >= MAX || route == null || route.career.number != Integer.parseInt(form.get("n_carreira"))
                    || route.indexOf(Integer.parseInt(form.get("id_stop"))) < 0 || (time != 5 && time != 10 && time != 15)) {
                return false;
            }
            list.add(new JSONObject().put("id", ++lastId).put("n_carreira", route.career.number)
                    .put("name_route", form.get("name_route")).put("name_stop", form.get("name_stop"))
                    .put("hour", LocalTime.parse(form.get("hour")).format(HOUR))
                    .put("time_alert", time));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean remove(List<JSONObject> list, String id) {
        for (JSONObject alert : list) {
            if (String.valueOf(alert.optInt("id")).equals(id)) {
                return list.remove(alert);
            }
        }
        return false;
    }

    private static boolean known(int id) {
        for (BackOffice.User user : BackOffice.users) {
            if (user.id == id) {
                return true;
            }
        }
        return false;
    }
}

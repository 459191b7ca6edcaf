package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The company's back office (POST forms answering {"hasError":0,"results":...}; the account
 * calls are in Accounts, the inbox calls in Messages), its push registration and its web pages,
 * which are the files under stubs/data/www.
 */
public class BackOffice implements StubServer.Service {
    /** The push setting the app reads at start; it turns the vehicle options on. */
    public static volatile boolean push = true;

    public static class User {
        public int id;
        public String email = "", password = "", appSecret = "", fbId = "", cardNr = "";
        /** Profile: gender "m"/"f", birthdate "yyyy-MM-dd", "" when unset; locationId -1 when unset. */
        public String name = "", phone = "", address = "", taxNr = "", gender = "", birthdate = "", photoUrl = "";
        public int locationId = -1;
    }

    public static final List<User> users = new ArrayList<>();
    /** Device registrations for push: user id by registration id. */
    public static final Map<String, Integer> registrations = new HashMap<>();

    @Override
    public void handle(Exchange exchange) throws Exception {
        String path = exchange.path;
        if (path.startsWith("/api/")) {
            api(exchange, path.substring("/api/".length()), exchange.form());
        } else if (path.equals("/webservices/PUSH/update_register.php")) {
            Map<String, String> form = exchange.form();
            registrations.put(form.get("regId"), Integer.valueOf(form.get("id_user")));
            exchange.reply(200, "{}");
        } else if (Accounts.photos.containsKey(path)) {
            exchange.reply(200, "image/jpeg", Accounts.photos.get(path));
        } else if (Messages.attachments.containsKey(path)) {
            exchange.reply(200, "image/jpeg", Messages.attachments.get(path));
        } else {
            page(exchange, path);
        }
    }

    private void api(Exchange exchange, String call, Map<String, String> form) throws Exception {
        JSONObject results = new JSONObject();
        switch (call) {
            case "fares":
                JSONArray fares = new JSONArray(read(Paths.get("data", "fares.json")));
                for (int i = 0; i < fares.length(); i++) {
                    JSONObject fare = fares.getJSONObject(i);
                    fare.put("url", "https://backoffice.transit.example/fares/" + fare.remove("page"));
                }
                results.put("fares_dropdown", fares);
                break;
            case "push":
                results.put("push", push ? "1" : "0");
                break;
            case "check_session":
                User user = session(form);
                if (user == null) {
                    exchange.reply(200, error(1, "password", "A sessão terminou."));
                    return;
                }
                results.put("card_nr", user.cardNr);
                break;
            default:
                JSONObject reply = Accounts.answer(call, form);
                reply = reply != null ? reply : Messages.answer(call, form);
                exchange.reply(reply == null ? 404 : 200, reply == null ? "{}" : reply.toString());
                return;
        }
        exchange.reply(200, new JSONObject().put("hasError", 0).put("results", results).toString());
    }

    /** The user whose session the form's app_secret with its login_email or fb_id names. */
    static User session(Map<String, String> form) {
        String secret = form.getOrDefault("app_secret", "");
        for (User user : users) {
            if (!secret.isEmpty() && user.appSecret.equals(secret)
                    && (user.email.equals(form.get("login_email")) || user.fbId.equals(form.get("fb_id")))) {
                return user;
            }
        }
        return null;
    }

    /** A reply with the given error code and one validation error on a field. */
    static String error(int code, String field, String message) throws Exception {
        return new JSONObject().put("hasError", code)
                .put("validationErrors", new JSONObject().put(field, new JSONArray().put(message))).toString();
    }

    private static void page(Exchange exchange, String path) throws Exception {
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "www").resolve(path.substring(1)).normalize();
        if (!file.startsWith(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "www")) || !Files.isRegularFile(file)) {
            exchange.reply(404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getFileName().toString();
        exchange.reply(200, name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    static String read(Path relative) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs")).resolve(relative)), "UTF-8");
    }
}

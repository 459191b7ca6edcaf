package stubserver;

import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BackOffice.User;

/**
 * The back office's account calls: sign-in by email or Facebook, sign-up, the counties with their
 * localities, the profile and its photo, the Facebook link and password recovery. Users live in
 * BackOffice.users; photos are kept here and served back under /photos/.
 */
class Accounts {
    static final String PHOTOS = "https://backoffice.transit.example/photos/";
    /** Profile photos by path. */
    static final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    /** The reply to an account call, or null when the call is none of these. */
    static JSONObject answer(String call, Map<String, String> form) throws Exception {
        synchronized (BackOffice.users) {
            switch (call) {
                case "signin":
                    return signin(form);
                case "signup":
                    return signup(form);
                case "fb_signin":
                    return fbSignin(form);
                case "get_counties":
                    return ok(counties());
                case "forgot_password":
                    return forgotPassword(form);
                case "get_profile":
                case "set_profile":
                case "set_profile_photo":
                case "add_facebook":
                    User user = BackOffice.session(form);
                    if (user == null) {
                        return new JSONObject(BackOffice.error(1, "password", "A sessão terminou."));
                    }
                    return call.equals("get_profile") ? ok(new JSONObject().put("profile", profile(user)).put("county_DS", counties()))
                            : call.equals("set_profile") ? setProfile(user, form)
                            : call.equals("set_profile_photo") ? setPhoto(user, form.getOrDefault("img64", ""))
                            : addFacebook(user, form);
                default:
                    return null;
            }
        }
    }

    private static JSONObject signin(Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "email", "password");
        User user = byEmail(form.getOrDefault("email", ""));
        if (invalid.length() == 0 && user == null) {
            invalid(invalid, "email", "Não existe uma conta com este email.");
        } else if (invalid.length() == 0 && !user.password.equals(form.get("password"))) {
            invalid(invalid, "password", "A palavra-passe está errada.");
        }
        return invalid.length() > 0 ? invalid(1, invalid) : session(user);
    }

    private static JSONObject signup(Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "name", "email", "password", "password_confirmation");
        check(invalid, null, form);
        if (invalid.length() > 0) {
            return invalid(1, invalid);
        }
        User user = newUser();
        update(user, form);
        return ok(new JSONObject().put("app_secret", user.appSecret).put("email", user.email));
    }

    /** Finds the user of the Facebook account, or makes one from its data. */
    private static JSONObject fbSignin(Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "fb_id");
        if (invalid.length() > 0) {
            return invalid(1, invalid);
        }
        User user = null;
        for (User u : BackOffice.users) {
            if (u.fbId.equals(form.get("fb_id"))) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
            user.fbId = form.get("fb_id");
            user.name = (form.getOrDefault("first_name", "") + " " + form.getOrDefault("last_name", "")).trim();
            user.email = byEmail(form.getOrDefault("email", "")) == null ? form.getOrDefault("email", "") : "";
            user.gender = gender(form.getOrDefault("gender", ""));
            user.photoUrl = form.getOrDefault("photo_url", "");
        }
        return session(user);
    }

    private static JSONObject forgotPassword(Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "email");
        if (invalid.length() == 0 && byEmail(form.get("email")) == null) {
            invalid(invalid, "email", "Não existe uma conta com este email.");
        }
        return invalid.length() > 0 ? invalid(1, invalid) : ok(new JSONObject().put("email", form.get("email")));
    }

    private static JSONObject profile(User user) throws Exception {
        return new JSONObject().put("name", user.name).put("location_id", user.locationId).put("address", user.address)
                .put("birthdate", user.birthdate).put("gender", user.gender).put("phone", user.phone)
                .put("card_nr", user.cardNr).put("tax_nr", user.taxNr).put("email", user.email)
                .put("has_fb", !user.fbId.isEmpty()).put("has_password", !user.password.isEmpty())
                .put("new_msgs", Messages.unread(user)).put("photo_url", user.photoUrl);
    }

    /** Validation errors come with code 2 here; a new password needs the current one. */
    private static JSONObject setProfile(User user, Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "name", "email");
        check(invalid, user, form);
        if (!form.getOrDefault("password", "").isEmpty() && !user.password.isEmpty()
                && !user.password.equals(form.get("current_password"))) {
            invalid(invalid, "current_password", "A palavra-passe actual está errada.");
        }
        if (invalid.length() > 0) {
            return invalid(2, invalid);
        }
        update(user, form);
        if ("true".equals(form.get("delete_photo"))) {
            photos.remove(user.photoUrl.replace(PHOTOS, "/photos/"));
            user.photoUrl = "";
        }
        return ok(new JSONObject());
    }

    /** Keeps the decoded image and serves it back at the user's photo_url; code 2 when there is none. */
    private static JSONObject setPhoto(User user, String img64) throws Exception {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(img64);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return invalid(2, invalid(new JSONObject(), "img64", "A fotografia não é válida."));
        }
        String name = user.id + "-" + UUID.randomUUID() + ".jpg";
        photos.remove(user.photoUrl.replace(PHOTOS, "/photos/"));
        photos.put("/photos/" + name, image);
        user.photoUrl = PHOTOS + name;
        return ok(new JSONObject().put("photo_url", user.photoUrl));
    }

    /** Code 2: the Facebook account is another user's; code 3: this user already has one. */
    private static JSONObject addFacebook(User user, Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "fb_id");
        if (invalid.length() > 0) {
            return invalid(1, invalid);
        }
        for (User u : BackOffice.users) {
            if (u != user && u.fbId.equals(form.get("fb_id"))) {
                return new JSONObject().put("hasError", 2);
            }
        }
        if (!user.fbId.isEmpty()) {
            return new JSONObject().put("hasError", 3);
        }
        user.fbId = form.get("fb_id");
        user.photoUrl = user.photoUrl.isEmpty() ? form.getOrDefault("photo_url", "") : user.photoUrl;
        user.gender = user.gender.isEmpty() ? gender(form.getOrDefault("gender", "")) : user.gender;
        return ok(new JSONObject());
    }

    /** The email taken by another user and a password that its confirmation does not repeat. */
    private static void check(JSONObject invalid, User self, Map<String, String> form) throws Exception {
        User owner = byEmail(form.getOrDefault("email", ""));
        if (owner != null && owner != self && !invalid.has("email")) {
            invalid(invalid, "email", "Este email já está registado.");
        }
        if (!form.getOrDefault("password", "").equals(form.getOrDefault("password_confirmation", ""))
                && !invalid.has("password_confirmation")) {
            invalid(invalid, "password_confirmation", "A confirmação não coincide com a palavra-passe.");
        }
    }

    /** Writes the form's fields on the user; optional ones only when sent, the password when not empty. */
    private static void update(User user, Map<String, String> form) {
        user.name = form.get("name");
        user.email = form.get("email");
        if (!form.getOrDefault("password", "").isEmpty()) {
            user.password = form.get("password");
        }
        user.phone = form.getOrDefault("phone", user.phone);
        user.cardNr = form.getOrDefault("card_nr", user.cardNr);
        user.taxNr = form.getOrDefault("tax_nr", user.taxNr);
        user.gender = form.getOrDefault("gender", user.gender);
        user.birthdate = form.getOrDefault("birthdate", user.birthdate);
        user.address = form.getOrDefault("address", user.address);
        user.locationId = Integer.parseInt(form.getOrDefault("location_id", String.valueOf(user.locationId)));
    }

    private static JSONObject session(User user) throws Exception {
        return ok(new JSONObject().put("user_id", user.id).put("app_secret", user.appSecret)
                .put("email", user.email).put("card_nr", user.cardNr));
    }

    private static User newUser() {
        User user = new User();
        for (User u : BackOffice.users) {
            user.id = Math.max(user.id, u.id);
        }
        user.id++;
        user.appSecret = UUID.randomUUID().toString();
        BackOffice.users.add(user);
        return user;
    }

    private static User byEmail(String email) {
        for (User user : BackOffice.users) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Facebook's "male"/"female" as the profile's "m"/"f". */
    private static String gender(String facebook) {
        return facebook.equals("male") ? "m" : facebook.equals("female") ? "f" : "";
    }

    private static JSONArray counties() throws Exception {
        return new JSONArray(BackOffice.read(Paths.get("data", "counties.json")));
    }

    private static JSONObject required(Map<String, String> form, String... fields) throws Exception {
        JSONObject invalid = new JSONObject();
        for (String field : fields) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                invalid(invalid, field, "Campo obrigatório.");
            }
        }
        return invalid;
    }

    private static JSONObject invalid(JSONObject invalid, String field, String message) throws Exception {
        return invalid.put(field, new JSONArray().put(message));
    }

    private static JSONObject invalid(int code, JSONObject invalid) throws Exception {
        return new JSONObject().put("hasError", code).put("validationErrors", invalid);
    }

    private static JSONObject ok(Object results) throws Exception {
        return new JSONObject().put("hasError", 0).put("results", results);
    }
}

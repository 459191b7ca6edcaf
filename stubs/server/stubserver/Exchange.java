package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the stub server and the reply being made to it.
 */
public class Exchange {
    public final String method;
    /** The path without its query string. */
    public final String path;
    /** Query string parameters, decoded. */
    public final Map<String, String> query;
    /** Request headers, names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;

    int status = 200;
    byte[] responseBody = new byte[0];
    final Map<String, String> responseHeaders = new LinkedHashMap<>();

    Exchange(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = decode(q < 0 ? "" : target.substring(q + 1));
        this.headers = headers;
        this.body = body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    public Map<String, String> form() {
        return decode(text());
    }

    public JSONObject json() throws JSONException {
        return new JSONObject(text());
    }

    public void header(String name, String value) {
        responseHeaders.put(name, value);
    }

    /** Replies with a JSON text (an object or an array) in UTF-8. */
    public void reply(int status, String json) {
        reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void reply(int status, String contentType, byte[] content) {
        this.status = status;
        this.responseBody = content;
        responseHeaders.put("Content-Type", contentType);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }
}

package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help-on-biz: one URL that takes a JSON body naming the query and its arguments and answers
 * [{"collection":[...]}], computed from the network.
 */
public class HelpOnBiz implements StubServer.Service {
    public interface Query {
        JSONArray answer(JSONObject request) throws Exception;
    }

    static final Map<String, Query> QUERIES = new HashMap<>();

    static {
        NetworkQueries.register();
        RoutesQueries.register();
        ScheduleQueries.register();
        BikeSharing.register();
    }

    @Override
    public void handle(Exchange exchange) throws Exception {
        JSONObject request = exchange.json();
        Query query = QUERIES.get(request.optString("query"));
        if (query == null) {
            exchange.reply(400, "[]");
            return;
        }
        exchange.reply(200, new JSONArray().put(new JSONObject().put("collection", query.answer(request))).toString());
    }
}

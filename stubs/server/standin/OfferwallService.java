/*
 * The stand-in server's offerwall service (see StandInServer): registers users of the
 * publishers in stubs/data/offerwall.json, lists its ads, records tries, awards the points its
 * catalogue gives for user actions, spends points and keeps each user's history in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers offerwall calls per user, keyed by pid plus uid, or adid when uid is empty.
 * /v1/user/init registers a user for a publisher listed in offerwall.json, and every other path
 * answers error 2 until then. Points and history live only in memory: actions add the catalogue's
 * award and buys subtract.
 */
class OfferwallService implements StandInServer.Service {
    static class User {
        int points;
        final JSONArray history = new JSONArray();
    }

    final Map<String, User> users = new HashMap<String, User>();

    static StandInServer.Reply error(int code, String message) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("result", code).put("message", message));
    }

    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        String path = call.path;
        Map<String, String> p = call.params;
        JSONObject catalogue = new JSONObject(StandInServer.data("offerwall.json"));
        String uid = p.get("uid") == null || p.get("uid").isEmpty() ? p.get("adid") : p.get("uid");
        String key = p.get("pid") + "|" + uid;
        User user = users.get(key);
        JSONObject ok = new JSONObject().put("result", 0);
        if (path.equals("/v1/user/init")) {
            JSONArray publishers = catalogue.getJSONArray("publishers");
            boolean known = false;
            for (int i = 0; i < publishers.length(); i++) known |= publishers.getString(i).equals(p.get("pid"));
            if (!known) return error(1, "unknown publisher");
            if (user == null) users.put(key, new User());
            return StandInServer.Reply.json(ok);
        }
        if (user == null) return error(2, "unknown user");
        switch (path) {
            case "/v1/ads":
                return StandInServer.Reply.json(ok.put("ads", catalogue.getJSONArray("ads")));
            case "/v1/try": {
                JSONArray ads = catalogue.getJSONArray("ads");
                for (int i = 0; i < ads.length(); i++) {
                    if (ads.getJSONObject(i).getString("id").equals(p.get("ad"))) return StandInServer.Reply.json(ok.put("url", ads.getJSONObject(i).getString("url")));
                }
                return error(4, "unknown ad");
            }
            case "/v1/action": {
                int award = catalogue.getJSONObject("actions").optInt(p.get("type"), 0);
                if (award == 0) return error(5, "unknown action");
                add(user, "Action " + p.get("type"), award);
                return StandInServer.Reply.json(ok.put("point", user.points));
            }
            case "/v1/points/total":
                return StandInServer.Reply.json(ok.put("point", user.points));
            case "/v1/points/buy": {
                int cost = Integer.parseInt(p.get("point"));
                if (cost <= 0 || cost > user.points) return error(3, "not enough points");
                add(user, "Used", -cost);
                return StandInServer.Reply.json(ok.put("point", user.points).put("message", "used " + cost));
            }
            case "/v1/points/history":
                return StandInServer.Reply.json(ok.put("points", user.history));
            default:
                return new StandInServer.Reply(404, "text/plain", "unknown path " + path);
        }
    }

    static void add(User user, String title, int points) throws Exception {
        user.points += points;
        user.history.put(new JSONObject().put("title", title).put("point", points)
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }
}

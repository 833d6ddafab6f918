/*
 * The stand-in server's video-community service (see StandInServer): lists the videos of
 * stubs/data/videos.json, filtered by the constraints and ordered by the sort model. Requests
 * must carry a developer key and secret.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Answers only /v1/videos with 404 for other paths and 401 when either credential header is absent
 * or reads "null". It keeps the videos.json entries whose metadata passes every constraint and
 * sorts them descending by posted text, views or likes, with the sort index clamped to 0–2.
 */
class VideoService implements StandInServer.Service {
    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        String path = call.path;
        Map<String, String> params = call.params;
        Map<String, String> headers = call.headers;
        if (!path.equals("/v1/videos")) return new StandInServer.Reply(404, "text/plain", "unknown path " + path);
        String key = headers.get("x-dev-key");
        if (key == null || key.equals("null") || headers.get("x-dev-secret") == null || headers.get("x-dev-secret").equals("null")) {
            return new StandInServer.Reply(401, "application/json", "{\"error\":\"missing credentials\"}");
        }
        JSONArray all = new JSONArray(StandInServer.data("videos.json"));
        String constraints = params.get("constraints");
        JSONArray filters = new JSONArray(constraints == null || constraints.isEmpty() ? "[]" : constraints);
        List<JSONObject> videos = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject video = all.getJSONObject(i);
            boolean match = true;
            for (int f = 0; f < filters.length() && match; f++) match = matches(video.getJSONObject("metadata"), filters.getJSONObject(f));
            if (match) videos.add(video);
        }
        final String[] order = {"posted", "views", "likes"};
        final String field = order[Math.max(0, Math.min(2, Integer.parseInt(params.getOrDefault("sort", "0"))))];
        videos.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return field.equals("posted") ? b.optString(field).compareTo(a.optString(field)) : Long.compare(b.optLong(field), a.optLong(field));
            }
        });
        return StandInServer.Reply.json(new JSONObject().put("videos", new JSONArray(videos)));
    }

    /** A filter is {key, operator (EQ, NE, GT, GE, LT, LE), type (STRING, INTEGER, DOUBLE), value}. */
    static boolean matches(JSONObject metadata, JSONObject filter) throws org.json.JSONException {
        String key = filter.getString("key");
        if (!metadata.has(key)) return false;
        String type = filter.optString("type", "STRING");
        int c = type.equals("STRING") ? metadata.getString(key).compareTo(filter.getString("value"))
                : Double.compare(metadata.getDouble(key), filter.getDouble("value"));
        switch (filter.optString("operator", "EQ")) {
            case "NE": return c != 0;
            case "GT": return c > 0;
            case "GE": return c >= 0;
            case "LT": return c < 0;
            case "LE": return c <= 0;
            default: return c == 0;
        }
    }
}

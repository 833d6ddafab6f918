/*
 * The stand-in server's answer for Facebook's picture lookup on graph.facebook.com (see
 * StandInServer): /<id>/picture?redirect=false gives the URL of that user's picture.
 */
package standin;

import org.json.JSONObject;

class FacebookGraphService implements StandInServer.Service {
    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length != 3 || !parts[2].equals("picture") || !"false".equals(call.params.get("redirect"))) {
            return new StandInServer.Reply(404, "text/plain", "unknown path " + call.path);
        }
        return StandInServer.Reply.json(new JSONObject().put("data", new JSONObject()
                .put("url", "https://graph.facebook.com/" + parts[1] + "/picture.jpg?type=" + call.params.get("type"))
                .put("is_silhouette", false)));
    }
}

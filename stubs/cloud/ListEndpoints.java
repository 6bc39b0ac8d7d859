/*
 * The camera list's and the About screen's endpoints of the cloud stand-in: the Feedback screen
 * posts {"data": {username, name, email, appDescription, feedback}, "version": "1"} to
 * /api/v2/support/feedback/; each one sent is kept in memory, in order.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListEndpoints implements CloudStandIn.Endpoints {
    /** The "data" object of every feedback received, oldest first. */
    public final List<JSONObject> feedback = new ArrayList<>();

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (!path.equals("/api/v2/support/feedback/")) return false;
        if (!method.equals("POST")) {
            CloudStandIn.send(exchange, 405, "");
            return true;
        }
        JSONObject data = new JSONObject(body).getJSONObject("data");
        if (data.optString("feedback").trim().length() <= 10) {
            CloudStandIn.send(exchange, 400, new JSONObject().put("error", "feedback too short").toString());
            return true;
        }
        feedback.add(data);
        CloudStandIn.send(exchange, 200, new JSONObject().put("status", "OK").toString());
        return true;
    }
}

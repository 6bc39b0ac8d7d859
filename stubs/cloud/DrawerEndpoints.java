/*
 * The cloud stand-in's endpoints for the drawer's jobs: recording schedules and their entries
 * (jobs 31), and the profile edit (job 34). The account's switches, e-mails and camera labels
 * (jobs 32, 33, 35, 36) are answered by CloudStandIn itself. Kept in memory, answered as the
 * tasks parse: GET schedules is an array of {schedule_hash, schedule_name, schedule_entries:[...]},
 * an entry carries schedule_entry_hash and the schedule_entry_* fields ScheduleEntry.toJson sends
 * (its day and all-day flags answered as "1" / "0").
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DrawerEndpoints implements CloudStandIn.Endpoints {
    /** More schedule profiles than this are refused with 403 (LIMIT_REACHED in the app). */
    public int scheduleLimit = 10;
    /** More entries in one profile than this are refused with 403 as well. */
    public int entryLimit = 20;
    /** The account's password as the profile edit last set it (the sign-in keeps its own). */
    public String password = CloudStandIn.PASSWORD;

    /** schedule_hash → {schedule_hash, schedule_name, schedule_entries} */
    public final Map<String, JSONObject> schedules = new LinkedHashMap<>();
    private int nextHash = 1;

    /** The account's capability these jobs need: recording schedules. */
    public DrawerEndpoints(JSONObject user) {
        user.put("scheduling", "1");
    }

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.startsWith("/api/schedules/")) {
            schedules(exchange, method, path.substring("/api/schedules/".length()), body);
            return true;
        }
        if (path.startsWith("/api/entries/")) {
            entries(exchange, method, path.substring("/api/entries/".length()), body);
            return true;
        }
        if (path.equals("/api/users_profile_edit/") && method.equals("PUT")) {
            profile(cloud, exchange, query, body);
            return true;
        }
        return false;
    }

    private void schedules(HttpExchange exchange, String method, String hash, String body) throws Exception {
        switch (method) {
            case "GET": {
                // The app sends an entry's flags as booleans and reads them back as "1" / "0".
                JSONArray out = new JSONArray(new JSONArray(schedules.values()).toString());
                for (int i = 0; i < out.length(); i++) {
                    JSONArray entries = out.getJSONObject(i).getJSONArray("schedule_entries");
                    for (int j = 0; j < entries.length(); j++) {
                        JSONObject entry = entries.getJSONObject(j);
                        for (String key : new java.util.ArrayList<>(entry.keySet())) {
                            if (entry.get(key) instanceof Boolean) entry.put(key, entry.getBoolean(key) ? "1" : "0");
                        }
                    }
                }
                CloudStandIn.send(exchange, 200, out.toString());
                return;
            }
            case "POST": {
                if (schedules.size() >= scheduleLimit) { CloudStandIn.send(exchange, 403, ""); return; }
                String name = new JSONObject(body).optString("schedule_name", "").trim();
                if (name.isEmpty()) { CloudStandIn.send(exchange, 400, ""); return; }
                JSONObject schedule = new JSONObject().put("schedule_hash", "s" + (nextHash++))
                        .put("schedule_name", name).put("schedule_entries", new JSONArray());
                schedules.put(schedule.getString("schedule_hash"), schedule);
                CloudStandIn.send(exchange, 200, new JSONObject().put("schedule_hash", schedule.getString("schedule_hash"))
                        .put("schedule_name", name).toString());
                return;
            }
            case "PUT": {
                JSONObject schedule = schedules.get(hash);
                String name = new JSONObject(body).optString("schedule_name", "").trim();
                if (schedule == null) { CloudStandIn.send(exchange, 404, ""); return; }
                if (name.isEmpty()) { CloudStandIn.send(exchange, 400, ""); return; }
                schedule.put("schedule_name", name);
                CloudStandIn.send(exchange, 200, new JSONObject().put("schedule_hash", hash).put("schedule_name", name).toString());
                return;
            }
            case "DELETE":
                CloudStandIn.send(exchange, schedules.remove(hash) != null ? 200 : 404, "{}");
                return;
            default:
                CloudStandIn.send(exchange, 405, "");
        }
    }

    private void entries(HttpExchange exchange, String method, String hash, String body) throws Exception {
        switch (method) {
            case "POST": {
                JSONObject sent = new JSONObject(body);
                JSONObject schedule = schedules.get(sent.optString("schedule_hash"));
                if (schedule == null) { CloudStandIn.send(exchange, 404, ""); return; }
                JSONArray entries = schedule.getJSONArray("schedule_entries");
                if (entries.length() >= entryLimit) { CloudStandIn.send(exchange, 403, ""); return; }
                JSONObject entry = new JSONObject().put("schedule_entry_hash", "e" + (nextHash++));
                copyEntryFields(sent, entry);
                entries.put(entry);
                CloudStandIn.send(exchange, 200, entry.toString());
                return;
            }
            case "PUT": {
                JSONObject entry = findEntry(hash);
                if (entry == null) { CloudStandIn.send(exchange, 404, ""); return; }
                JSONObject sent = new JSONObject(body);
                if (sent.optBoolean("schedule_entry_all_day")) {
                    for (String key : new String[]{"start_hour", "start_minute", "end_hour", "end_minute"}) {
                        entry.remove("schedule_entry_" + key);
                    }
                }
                copyEntryFields(sent, entry);
                CloudStandIn.send(exchange, 200, entry.toString());
                return;
            }
            case "DELETE": {
                for (JSONObject schedule : schedules.values()) {
                    JSONArray entries = schedule.getJSONArray("schedule_entries");
                    for (int i = 0; i < entries.length(); i++) {
                        if (hash.equals(entries.getJSONObject(i).optString("schedule_entry_hash"))) {
                            entries.remove(i);
                            CloudStandIn.send(exchange, 200, "{}");
                            return;
                        }
                    }
                }
                CloudStandIn.send(exchange, 404, "");
                return;
            }
            default:
                CloudStandIn.send(exchange, 405, "");
        }
    }

    private JSONObject findEntry(String hash) {
        for (JSONObject schedule : schedules.values()) {
            JSONArray entries = schedule.getJSONArray("schedule_entries");
            for (int i = 0; i < entries.length(); i++) {
                if (hash.equals(entries.getJSONObject(i).optString("schedule_entry_hash"))) return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private static void copyEntryFields(JSONObject from, JSONObject to) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("schedule_entry_") && !key.equals("schedule_entry_hash")) to.put(key, from.get(key));
        }
    }

    /**
     * The profile edit: name, username and e-mail may not be empty (400); with password_score a
     * password under 8 characters, or of letters or digits only, is weak (498). Accepted fields
     * go into the account, which GET users then returns.
     */
    private void profile(CloudStandIn cloud, HttpExchange exchange, Map<String, String> query, String body) throws Exception {
        JSONObject sent = new JSONObject(body);
        for (String key : new String[]{"name", "username", "email"}) {
            if (sent.has(key) && sent.optString(key, "").trim().isEmpty()) { CloudStandIn.send(exchange, 400, ""); return; }
        }
        if (sent.has("password")) {
            String newPassword = sent.optString("password", "");
            if (!newPassword.equals(sent.optString("confirm_password", newPassword))) { CloudStandIn.send(exchange, 400, ""); return; }
            if (query.containsKey("password_score") && isWeak(newPassword)) { CloudStandIn.send(exchange, 498, ""); return; }
            password = newPassword;
        }
        for (String key : new String[]{"name", "username", "email", "timezone"}) {
            if (sent.has(key)) cloud.user.put(key, sent.get(key));
        }
        CloudStandIn.send(exchange, 200, cloud.user.toString());
    }

    static boolean isWeak(String password) {
        return password.length() < 8 || password.chars().allMatch(Character::isLetter)
                || password.chars().allMatch(Character::isDigit);
    }
}

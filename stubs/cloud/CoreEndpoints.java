/*
 * The cloud stand-in's endpoints that need no session (jobs 4, 5 and 6): sign-up, the username
 * reminder, the three stages of a password reset, and the password strength score. What the
 * service would e-mail (a reminder, a reset code) is kept in `mail`, e-mail address → text, so
 * that a run or a test can read it.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CoreEndpoints implements CloudStandIn.OpenEndpoints {
    public final Map<String, String> mail = new LinkedHashMap<>();
    /** e-mail → the code the reset mail carries; code accepted → the activation it buys */
    private final Map<String, String> resetCodes = new LinkedHashMap<>();
    private final Map<String, String> activations = new LinkedHashMap<>();

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        if (path.equals("/api/user_register/")) {
            CloudStandIn.send(exchange, register(cloud, query), "{}");
        } else if (path.startsWith("/api/users/username_remind/") && parts.length > 4) {
            String user = userOf(cloud, b64(parts[4]));
            if (user != null) mail.put(b64(parts[4]), "Your username: " + user);
            CloudStandIn.send(exchange, user == null ? 404 : 200, "{}");
        } else if (path.startsWith("/api/users/password_reset/") && parts.length > 4) {
            String email = b64(parts[4]);
            if (userOf(cloud, email) == null) {
                CloudStandIn.send(exchange, 404, "{}");
                return true;
            }
            String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
            resetCodes.put(email, code);
            mail.put(email, "Your password reset code: " + code);
            CloudStandIn.send(exchange, 200, "{}");
        } else if (path.startsWith("/api/users/password_reset_confirm/") && parts.length > 5) {
            // the confirm and set stages send the account's username (or its e-mail)
            String email = cloud.accountEmails.getOrDefault(b64(parts[4]), b64(parts[4]));
            if (!URLDecoder.decode(parts[5], StandardCharsets.UTF_8).equals(resetCodes.get(email))) {
                CloudStandIn.send(exchange, 401, "{}");
                return true;
            }
            resetCodes.remove(email);
            String activation = UUID.randomUUID().toString();
            activations.put(activation, email);
            CloudStandIn.send(exchange, 200, new JSONObject().put("activation", activation).toString());
        } else if (path.startsWith("/api/users/password_reset_set/") && parts.length > 7) {
            String email = cloud.accountEmails.getOrDefault(b64(parts[4]), b64(parts[4]));
            String activation = b64(parts[5]), password = b64(parts[6]);
            if (!email.equals(activations.get(activation))) {
                CloudStandIn.send(exchange, 401, "{}");
            } else if (!password.equals(b64(parts[7]))) {
                CloudStandIn.send(exchange, 400, "{}");
            } else if (score(password, new String[0]) < 2) {
                CloudStandIn.send(exchange, 498, "{}");
            } else {
                activations.remove(activation);
                cloud.accounts.put(userOf(cloud, email), password);
                CloudStandIn.send(exchange, 200, "{}");
            }
        } else if (path.equals("/api/password_score/")) {
            JSONObject json = new JSONObject(body);
            JSONArray inputs = json.optJSONArray("user_input");
            String[] userInput = new String[inputs == null ? 0 : inputs.length()];
            for (int i = 0; i < userInput.length; i++) userInput[i] = inputs.getString(i);
            int score = score(json.getString("password"), userInput);
            CloudStandIn.send(exchange, 200, new JSONObject().put("success", true).put("score", score)
                    .put("message", score < 2 ? "Too weak: make it longer, with more kinds of characters" : "").toString());
        } else {
            return false;
        }
        return true;
    }

    private int register(CloudStandIn cloud, Map<String, String> query) {
        String username = query.get("username"), email = query.get("email");
        if (username == null || username.isEmpty() || email == null || query.get("name") == null
                || !String.valueOf(query.get("password")).equals(query.get("password2"))
                || !email.equals(query.get("email2"))) {
            return 400;
        }
        if (cloud.accounts.containsKey(username)) return 430;
        if (userOf(cloud, email) != null) return 431;
        if (score(query.get("password"), new String[] {username, email}) < 2) return 498;
        cloud.accounts.put(username, query.get("password"));
        cloud.accountEmails.put(username, email);
        return 200;
    }

    /** 0 to 4: one point a kind of character (lower, upper, digit, other) and one for 10 or more; 0 if it holds a user input. */
    static int score(String password, String[] userInput) {
        for (String input : userInput) {
            if (input != null && !input.isEmpty() && password.toLowerCase().contains(input.toLowerCase())) return 0;
        }
        if (password.length() < 6) return 0;
        int kinds = 0;
        for (String kind : new String[] {".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
            if (password.matches(kind)) kinds++;
        }
        return Math.min(4, kinds - 1 + (password.length() >= 10 ? 1 : 0));
    }

    private static String userOf(CloudStandIn cloud, String email) {
        for (Map.Entry<String, String> e : cloud.accountEmails.entrySet()) {
            if (e.getValue().equalsIgnoreCase(email)) return e.getKey();
        }
        return null;
    }

    private static String b64(String s) {
        String raw = URLDecoder.decode(s, StandardCharsets.UTF_8).trim();
        return new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8);
    }
}

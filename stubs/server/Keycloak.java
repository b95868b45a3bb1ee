// Stands in for Keycloak's OpenID Connect endpoints (part of StandInServer): POST
// /auth/realms/<realm>/protocol/openid-connect/token (grant_type password or refresh_token) and .../logout,
// for the users the Store holds in the tenant named by the realm. A bad password answers 401.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Keycloak {

    static void handle(Store store, String realm, String endpoint, HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // Only the presence of client_id is checked, and no client secret is read, unlike
        // Keycloak, which rejects a client it does not know.
        if (form.get("client_id") == null) {
            StandInServer.reply(exchange, 400, Map.of("error", "invalid_client"));
        } else if (endpoint.equals("logout")) {
            Store.Session session = store.refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (session != null && session.tenant.equals(realm)) store.logout(session.refreshToken);
            exchange.sendResponseHeaders(204, -1);
        } else if ("password".equals(form.get("grant_type"))) {
            Map<String, Object> user = store.find(realm, "users", "email", form.get("username"));
            if (user == null || !user.get("password").equals(form.get("password"))) {
                StandInServer.reply(exchange, 401, Map.of("error", "invalid_grant", "error_description", "Invalid user credentials"));
            } else {
                tokens(exchange, store.login(realm, (String) user.get("id")));
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Store.Session session = store.refresh(form.get("refresh_token"));
            if (session == null || !session.tenant.equals(realm)) {
                StandInServer.reply(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Invalid refresh token"));
            } else {
                tokens(exchange, session);
            }
        } else {
            StandInServer.reply(exchange, 400, Map.of("error", "unsupported_grant_type"));
        }
    }

    private static void tokens(HttpExchange exchange, Store.Session session) throws IOException {
        // Only these four fields are sent, unlike Keycloak, whose token answer also carries
        // refresh_expires_in and scope.
        Map<String, Object> body = new HashMap<>();
        body.put("access_token", session.accessToken);
        body.put("refresh_token", session.refreshToken);
        body.put("expires_in", Store.TOKEN_SECONDS);
        body.put("token_type", "Bearer");
        StandInServer.reply(exchange, 200, body);
    }
}

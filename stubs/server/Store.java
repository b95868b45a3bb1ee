// Stands in for the OpenBleam backend's data and Keycloak's sessions: per tenant, named lists of records
// shaped like the GraphQL answers, seeded from stubs/server/seed.json; plus the tokens issued to users.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    static final Path DIR = Paths.get(System.getProperty("standin.dir", "stubs/server"));
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Lifetime of an access token, in seconds. */
    static final long TOKEN_SECONDS = 300;

    /** tenant -> list name (users, resources, ...) -> records. */
    public final Map<String, Map<String, List<Map<String, Object>>>> tenants;
    final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();

    Store(Map<String, Map<String, List<Map<String, Object>>>> tenants) {
        this.tenants = tenants;
    }

    public static Store seeded() throws IOException {
        String json = new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8);
        return new Store(GSON.fromJson(json, new TypeToken<Map<String, Map<String, List<Map<String, Object>>>>>() {}.getType()));
    }

    public synchronized List<Map<String, Object>> list(String tenant, String name) {
        return tenants.computeIfAbsent(tenant, t -> new LinkedHashMap<>()).computeIfAbsent(name, n -> new ArrayList<>());
    }

    public synchronized Map<String, Object> find(String tenant, String name, String key, Object value) {
        for (Map<String, Object> record : list(tenant, name)) {
            if (Objects.equals(record.get(key), value)) return record;
        }
        return null;
    }

    /** A login: the user it belongs to and its current token pair. */
    static final class Session {
        final String tenant;
        final String userId;
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        final long expiresAt = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;

        Session(String tenant, String userId) {
            this.tenant = tenant;
            this.userId = userId;
        }
    }

    Session login(String tenant, String userId) {
        Session session = new Session(tenant, userId);
        accessTokens.put(session.accessToken, session);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    /** Trades a refresh token for a new pair; null for an unknown one. */
    Session refresh(String refreshToken) {
        Session old = logout(refreshToken);
        return old == null ? null : login(old.tenant, old.userId);
    }

    Session logout(String refreshToken) {
        Session old = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (old != null) accessTokens.remove(old.accessToken);
        return old;
    }

    /** The session of an "Authorization: Bearer" header, if valid for this tenant. */
    Session session(String tenant, String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Session session = accessTokens.get(authorization.substring(7));
        return session != null && session.tenant.equals(tenant)
                && session.expiresAt > System.currentTimeMillis() / 1000 ? session : null;
    }
}

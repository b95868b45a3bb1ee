// Part of the OpenBleam backend stand-in (StandInServer): the user subdomain's fetchers (user.graphqls) over
// the Store's "users" of the request's tenant.
package server;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UserData {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final int PASSWORD_LENGTH = 8;
    private static final int PASSWORD_MAX_LENGTH = 64;

    static void wire(RuntimeWiring.Builder wiring, Store store) {
        wiring.type("Query", type -> type.dataFetcher("me", env -> Call.of(env).user()));
        wiring.type("User", type -> type.dataFetcher("additionalProperties",
                env -> Collections.singletonMap("dataMergedView", ((Map<?, ?>) env.getSource()).get("additionalProperties"))));
        wiring.type("Mutation", type -> type
                .dataFetcher("checkSignupEmail", env -> success(emailError(store, Call.of(env).tenant, arg(env, "email")) == null))
                .dataFetcher("checkSignupPassword", env -> success(((String) arg(env, "password")).length() >= PASSWORD_LENGTH))
                .dataFetcher("registerUser", register(store))
                .dataFetcher("generateTokenToResetUserForgottenPassword", env -> {
                    Map<String, Object> user = store.find(Call.of(env).tenant, "users", "email", arg(env, "email"));
                    if (user != null) user.put("resetToken", UUID.randomUUID().toString());
                    return success(user != null);
                })
                .dataFetcher("refreshToken", env -> {
                    Store.Session session = store.refresh(arg(env, "refreshToken"));
                    if (session == null) throw new Scalars.CodedError("token-invalid", "unknown refresh token");
                    return Map.of("auth", Map.of("accessToken", session.accessToken, "refreshToken", session.refreshToken));
                })
                .dataFetcher("updateUser", env -> {
                    Map<String, Object> user = Call.of(env).user();
                    if (!user.get("id").equals(arg(env, "id"))) throw new Scalars.CodedError("access-denied", "not your account");
                    for (String field : List.of("firstName", "lastName", "externalId", "country", "phone", "additionalProperties")) {
                        if (has(env, field)) user.put(field, arg(env, field));
                    }
                    return Map.of("user", user);
                })
                .dataFetcher("changePassword", env -> {
                    Map<String, Object> user = Call.of(env).user();
                    String password = arg(env, "newPassword");
                    boolean ok = user.get("password").equals(arg(env, "oldPassword")) && password.length() >= PASSWORD_LENGTH;
                    if (ok) user.put("password", password);
                    return success(ok);
                })
                .dataFetcher("changeEmail", env -> {
                    Call call = Call.of(env);
                    Map<String, Object> user = call.user();
                    String error = emailError(store, call.tenant, arg(env, "email"));
                    if (error != null) throw new Scalars.CodedError(error, "email refused");
                    user.put("email", arg(env, "email"));
                    return success(true);
                }));
    }

    private static DataFetcher<Object> register(Store store) {
        return env -> {
            String tenant = Call.of(env).tenant;
            String email = arg(env, "email");
            String error = emailError(store, tenant, email);
            if (error != null) throw new Scalars.CodedError(error, "email refused");
            int length = ((String) arg(env, "password")).length();
            if (length < PASSWORD_LENGTH || length > PASSWORD_MAX_LENGTH) {
                throw new Scalars.CodedError("invalid-password-length", "password too short or too long",
                        Map.of("minimumLength", PASSWORD_LENGTH, "maximumLength", PASSWORD_MAX_LENGTH, "passwordLength", length));
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", "nx:user:" + tenant + "#" + UUID.randomUUID());
            for (String field : List.of("email", "password", "firstName", "lastName", "externalId", "phone", "country", "additionalProperties", "labels")) {
                user.put(field, arg(env, field));
            }
            // a user always has a list of labels (the app's user fields read it as non-null)
            if (user.get("labels") == null) user.put("labels", List.of());
            user.put("organization", Collections.singletonMap("name", tenant));
            user.put("disabled", false);
            user.put("verified", false);
            user.put("roles", List.of());
            List<Map<String, Object>> workspaceRoles = new ArrayList<>();
            List<String> workspaces = arg(env, "workspaces");
            for (String workspace : workspaces == null ? List.<String>of() : workspaces) {
                workspaceRoles.add(Map.of("workspace", Map.of("id", workspace, "name", workspace.substring(workspace.indexOf('#') + 1)), "roles", List.of()));
            }
            user.put("workspaceRoles", workspaceRoles);
            store.list(tenant, "users").add(user);
            return Map.of("user", user);
        };
    }

    /** Why an email can't be signed up with, as an error code; null when it can. */
    private static String emailError(Store store, String tenant, String email) {
        if (email == null || !email.matches(EMAIL)) return "invalid-email";
        return store.find(tenant, "users", "email", email) != null ? "email-not-available" : null;
    }

    private static Map<String, Object> success(boolean success) {
        return Map.of("success", success);
    }

    private static boolean has(DataFetchingEnvironment env, String name) {
        return env.<Map<String, Object>>getArgument("input").containsKey(name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T arg(DataFetchingEnvironment env, String name) {
        return (T) env.<Map<String, Object>>getArgument("input").get(name);
    }
}

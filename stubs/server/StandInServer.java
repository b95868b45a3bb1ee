// Stands in for the OpenBleam backend and its Keycloak (DESIGN.md "The server"): GraphQL at
// /<tenant>/<subdomain>/graphql (JSON or multipart with a "graphql" part), store file downloads at
// /<tenant>/store/data/<bucket>/name/<name>, and Keycloak's token and logout endpoints, on 127.0.0.1, over the
// in-memory Store seeded from stubs/server/seed.json.
// A subdomain is a schema file stubs/server/<name>.graphqls plus its fetchers, added to SUBDOMAINS.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** Subdomain name -> the fetchers wired over its schema file. */
    static final Map<String, BiConsumer<RuntimeWiring.Builder, Store>> SUBDOMAINS = new LinkedHashMap<>();

    static {
        SUBDOMAINS.put("user", UserData::wire);
        SUBDOMAINS.put("store", StoreData::wire);
        SUBDOMAINS.put("forest", ForestData::wire);
        SUBDOMAINS.put("thing", ThingData::wire);
        SUBDOMAINS.put("scenario", ScenarioData::wire);
    }

    private static final Pattern GRAPHQL = Pattern.compile("/([^/]+)/([a-z]+)/graphql");
    private static final Pattern DATA = Pattern.compile("/([^/]+)/store/data/([^/]+)/name/(.+)");
    /**
     * Only Keycloak's token and logout endpoints are matched; the other OpenID Connect endpoints
     * that Keycloak serves, such as auth, userinfo and certs, get this stub's 404.
     */
    private static final Pattern KEYCLOAK = Pattern.compile("/auth/realms/([^/]+)/protocol/openid-connect/(token|logout)");

    public final Store store;
    private final HttpServer http;
    private final Map<String, GraphQL> graphQls = new HashMap<>();

    public StandInServer(int port, Store store) throws IOException {
        this.store = store;
        for (Map.Entry<String, BiConsumer<RuntimeWiring.Builder, Store>> sub : SUBDOMAINS.entrySet()) {
            String sdl = new String(Files.readAllBytes(Store.DIR.resolve(sub.getKey() + ".graphqls")), StandardCharsets.UTF_8);
            RuntimeWiring.Builder wiring = Scalars.wire(RuntimeWiring.newRuntimeWiring());
            sub.getValue().accept(wiring, store);
            graphQls.put(sub.getKey(), GraphQL.newGraphQL(new SchemaGenerator()
                    .makeExecutableSchema(new SchemaParser().parse(sdl), wiring.build())).build());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port with the seed data. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0, Store.seeded());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The server the services' endpoints point at (the build sets standin.port and the services.* endpoint
     * settings): started once per JVM, its URL kept in the system property standin.url.
     */
    public static synchronized String shared() throws IOException {
        String url = System.getProperty("standin.url");
        if (url == null) {
            url = new StandInServer(Integer.getInteger("standin.port", 0), Store.seeded()).url();
            System.setProperty("standin.url", url);
        }
        return url;
    }

    /** The shared server with its store put back to the seed data, so that a test starts from the same data. */
    public static synchronized String fresh() throws IOException {
        String url = shared();
        HttpURLConnection reset = (HttpURLConnection) new URL(url + "/reset").openConnection();
        reset.setRequestMethod("POST");
        if (reset.getResponseCode() != 200) throw new IOException("stand-in reset: " + reset.getResponseCode());
        return url;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Store.seeded());
        System.out.println("stand-in server on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher keycloak = KEYCLOAK.matcher(path);
            Matcher graphql = GRAPHQL.matcher(path);
            Matcher data = DATA.matcher(exchange.getRequestURI().getRawPath());
            if ("/reset".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                store.reset();
                reply(exchange, 200, Map.of());
            } else if (keycloak.matches() && "POST".equals(exchange.getRequestMethod())) {
                Keycloak.handle(store, keycloak.group(1), keycloak.group(2), exchange);
            } else if (graphql.matches() && graphQls.containsKey(graphql.group(2)) && "POST".equals(exchange.getRequestMethod())) {
                graphql(graphql.group(1), graphQls.get(graphql.group(2)), exchange);
            } else if (data.matches() && "GET".equals(exchange.getRequestMethod())) {
                StoreData.download(store, data.group(1), data.group(2), data.group(3), exchange);
            } else {
                reply(exchange, 404, Map.of("error", "not found: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void graphql(String tenant, GraphQL graphQL, HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Call call = new Call(store, tenant, exchange.getRequestHeaders().getFirst("Authorization"),
                "http://" + exchange.getRequestHeaders().getFirst("Host"));
        Map<String, Object> request;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            call.files.putAll(Call.Part.parse(body, contentType));
            request = Store.GSON.fromJson(new String(call.files.remove("graphql").bytes, StandardCharsets.UTF_8), Map.class);
        } else {
            request = Store.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        }
        Map<String, Object> variables = (Map<String, Object>) request.get("variables");
        ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput()
                .query((String) request.get("query"))
                .operationName((String) request.get("operationName"))
                .variables(variables == null ? Map.of() : variables)
                .graphQLContext(Map.of(Call.class, call))
                .build());
        if (call.unauthorized) {
            reply(exchange, 401, Map.of("error", "invalid or missing bearer token"));
        } else {
            reply(exchange, 200, result.toSpecification());
        }
    }

    static void reply(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = Store.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

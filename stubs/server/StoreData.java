// Part of the OpenBleam backend stand-in (StandInServer): the store subdomain's fetchers (store.graphqls) over the
// Store's "resources" of the request's tenant (bucket, name with its folders, type, data, creationDate, public), and
// their downloads, GET /<tenant>/store/data/<bucket>/name/<name>: a resource not marked public needs a signed-in user.
package server;

import com.sun.net.httpserver.HttpExchange;

import graphql.schema.idl.RuntimeWiring;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class StoreData {

    static void wire(RuntimeWiring.Builder wiring, Store store) {
        wiring.type("Mutation", type -> type.dataFetcher("storeResource", env -> {
            Call call = Call.of(env);
            Map<String, Object> user = call.user();
            Map<String, Object> input = env.getArgument("input");
            Call.Part part = call.files.get((String) input.get("partName"));
            if (part == null) throw new Scalars.CodedError("missing-part", "no part " + input.get("partName"));
            // "#avatar" or "nx:bucket:<tenant>#avatar"
            String bucketId = (String) input.get("bucketId");
            String bucket = bucketId.substring(bucketId.indexOf('#') + 1);
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("bucket", bucket);
            resource.put("name", part.filename);
            resource.put("type", part.type);
            resource.put("data", part.bytes);
            resource.put("creationDate", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
            synchronized (store) {
                List<Map<String, Object>> resources = store.list(call.tenant, "resources");
                Predicate<Map<String, Object>> same = r -> bucket.equals(r.get("bucket")) && rooted(part.filename).equals(rooted((String) r.get("name")));
                if (resources.stream().anyMatch(same)) {
                    if (!Boolean.TRUE.equals(input.get("overwrite"))) throw new Scalars.CodedError("resource-conflict", part.filename + " exists");
                    resources.removeIf(same);
                }
                resources.add(resource);
            }
            if (bucket.equals("avatar")) user.put("avatar", Map.of("href", href(call, resource)));
            return Map.of("resource", resource);
        }).dataFetcher("deleteResources", env -> {
            Map<String, Object> input = env.getArgument("input");
            boolean recursive = Boolean.TRUE.equals(input.get("recursive"));
            String bucket = bucket((String) input.get("bucketId"));
            Map<String, Object> filter = (Map<String, Object>) input.get("filter");
            synchronized (store) {
                store.list(ThingData.signedIn(env), "resources").removeIf(r -> bucket.equals(r.get("bucket"))
                        && paths((String) r.get("name"), recursive).stream().anyMatch(path -> ThingData.matches(Map.of("name", path), filter, StoreData::field)));
            }
            return Map.of("success", true);
        }));
        wiring.type("Query", type -> type.dataFetcher("resources", env -> {
            String bucket = bucket(env.getArgument("bucketId"));
            Map<String, Object> query = env.getArgument("query") == null ? Map.of() : env.getArgument("query");
            String within = (String) query.get("withinPath");
            List<Map<String, Object>> inBucket = new ArrayList<>();
            Set<String> folders = new TreeSet<>();
            for (Map<String, Object> r : store.list(ThingData.signedIn(env), "resources")) {
                String name = (String) r.get("name");
                if (!bucket.equals(r.get("bucket")) || within != null && !name.startsWith(within)) continue;
                int slash = within == null ? -1 : name.indexOf('/', within.length());
                if (slash < 0) inBucket.add(r);
                else folders.add(name.substring(0, slash + 1));
            }
            Map<String, Object> result = ThingData.list(inBucket, query, StoreData::field);
            result.put("resources", result.remove("items"));
            result.put("folders", folders.stream().map(f -> Map.of("name", f, "basename", basename(f))).collect(Collectors.toList()));
            return result;
        }));
        wiring.type("Resource", type -> type
                .dataFetcher("id", env -> "nx:resource:" + Call.of(env).tenant + "#" + ((Map<?, ?>) env.getSource()).get("bucket") + "/" + encoded((String) field(env.getSource(), "name")))
                .dataFetcher("basename", env -> basename((String) field(env.getSource(), "name")))
                .dataFetcher("lastUpdateDate", env -> field(env.getSource(), "creationDate"))
                .dataFetcher("md5", env -> ScenarioData.md5(bytes(env.getSource())))
                .dataFetcher("displaySize", env -> bytes(env.getSource()).length + " B")
                .dataFetcher("link", env -> Map.of("href", href(Call.of(env), env.getSource()))));
    }

    /** The bucket of "#document" or "nx:bucket:<tenant>#document". */
    private static String bucket(String bucketId) {
        return bucketId.substring(bucketId.indexOf('#') + 1);
    }

    private static String basename(String name) {
        String trimmed = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** A resource's value for a filter or sort field; its directory is its name up to the last "/". */
    private static Object field(Map<String, Object> resource, String field) {
        String name = (String) resource.get("name");
        return field.equals("directory") ? name.substring(0, name.lastIndexOf('/') + 1) : resource.get(field);
    }

    /** The name, and when recursive also the folders holding it ("a/b/c" -> "a/", "a/b/"). */
    private static List<String> paths(String name, boolean recursive) {
        List<String> paths = new ArrayList<>(List.of(name));
        for (int slash = name.indexOf('/'); recursive && slash >= 0; slash = name.indexOf('/', slash + 1)) {
            paths.add(name.substring(0, slash + 1));
        }
        return paths;
    }

    static Map<String, Object> resource(Store store, String tenant, String bucket, String name) {
        synchronized (store) {
            return store.list(tenant, "resources").stream()
                    .filter(r -> bucket.equals(r.get("bucket")) && rooted(name).equals(rooted((String) r.get("name")))).findFirst().orElse(null);
        }
    }

    /** A name from the store's root: "a/b.json" and "/a/b.json" are one resource. */
    private static String rooted(String name) {
        return name.startsWith("/") ? name : "/" + name;
    }

    /** The data: bytes when uploaded, text in the seed. */
    static byte[] bytes(Map<String, Object> resource) {
        Object data = resource.get("data");
        return data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
    }

    /** A name, its segments URL-encoded (a thing's image is named after the thing's id). */
    private static String encoded(String name) {
        return Arrays.stream(name.split("/", -1))
                .map(segment -> URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20")).collect(Collectors.joining("/"));
    }

    /** The download link, its name encoded. */
    static String href(Call call, Map<String, Object> resource) {
        return call.base + "/" + call.tenant + "/store/data/" + resource.get("bucket") + "/name/" + encoded((String) resource.get("name"));
    }

    /** GET <tenant>/store/data/<bucket>/name/<name>, with Last-Modified; 304 when If-Modified-Since is not older than its second (an HTTP date holds whole seconds). */
    static void download(Store store, String tenant, String bucket, String name, HttpExchange exchange) throws IOException {
        Map<String, Object> resource = resource(store, tenant, bucket, URLDecoder.decode(name, StandardCharsets.UTF_8));
        if (resource == null) {
            StandInServer.reply(exchange, 404, Map.of("error", "no resource " + bucket + "/" + name));
        } else if (!Boolean.TRUE.equals(resource.get("public"))
                && store.session(tenant, exchange.getRequestHeaders().getFirst("Authorization")) == null) {
            StandInServer.reply(exchange, 401, Map.of("error", "invalid or missing bearer token"));
        } else {
            Instant date = Instant.parse((String) resource.get("creationDate"));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(date.atOffset(ZoneOffset.UTC)));
            if (since != null && !Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(since)).isBefore(date.truncatedTo(ChronoUnit.SECONDS))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            byte[] bytes = bytes(resource);
            exchange.getResponseHeaders().set("Content-Type", String.valueOf(resource.get("type")));
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}

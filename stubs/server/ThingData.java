// Part of the OpenBleam backend stand-in (StandInServer): the thing subdomain's fetchers (thing.graphqls) over the
// Store's "things", "shapes" and "bleams" of the request's tenant; plus the paging, filtering and sorting that the
// thing and store lists share.
package server;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class ThingData {

    static void wire(RuntimeWiring.Builder wiring, Store store) {
        wiring.type("Query", type -> type
                .dataFetcher("thing", env -> store.find(signedIn(env), "things", "id", env.getArgument("id")))
                .dataFetcher("things", env -> list(store.list(signedIn(env), "things"), env.getArgument("query"), ThingData::thingField))
                .dataFetcher("thingShapes", env -> list(store.list(signedIn(env), "shapes"), env.getArgument("query"), ThingData::shapeField)));
        wiring.type("Mutation", type -> type
                .dataFetcher("pairThing", env -> change(store, env, thing -> pair(store, Call.of(env).tenant, thing, (String) input(env).get("ubcode"))))
                .dataFetcher("unpairThing", env -> change(store, env, thing -> thing.put("bleam", null)))
                .dataFetcher("updateThingName", env -> change(store, env, thing -> attribute(thing, "nameAttribute", "name", input(env))))
                .dataFetcher("updateThingImage", env -> change(store, env, thing -> attribute(thing, "image", "nx:image", input(env))))
                .dataFetcher("updateThingUniqueId", env -> change(store, env, thing -> {
                    Object value = input(env).get("value");
                    for (Map<String, Object> other : store.list(Call.of(env).tenant, "things")) {
                        if (other != thing && value != null && value.equals(thingField(other, "uniqueId"))
                                && Objects.equals(thingField(other, "workspace"), thingField(thing, "workspace"))) {
                            throw new Scalars.CodedError("resource-conflict", "unique id " + value + " is taken");
                        }
                    }
                    attribute(thing, "uniqueId", "uniqueId", input(env));
                }))
                .dataFetcher("putMetadataAttributeValues", env -> change(store, env, thing -> {
                    String key = (String) input(env).get("key");
                    List<Map<String, Object>> attributes = attributes(thing);
                    attributes.removeIf(a -> key.equals(a.get("key")));
                    for (Map<String, Object> value : (List<Map<String, Object>>) input(env).get("values")) {
                        Map<String, Object> attribute = new LinkedHashMap<>(value);
                        attribute.put("key", key);
                        attributes.add(attribute);
                    }
                }))
                .dataFetcher("removeMetadataAttribute", env -> change(store, env,
                        thing -> attributes(thing).removeIf(a -> input(env).get("key").equals(a.get("key")))))
                .dataFetcher("createThing", env -> {
                    String tenant = signedIn(env);
                    Map<String, Object> input = input(env);
                    Map<String, Object> shape = store.find(tenant, "shapes", "id", input.get("shapeId"));
                    if (shape == null) throw new IllegalArgumentException("no shape " + input.get("shapeId"));
                    Map<String, Object> thing = new LinkedHashMap<>();
                    thing.put("id", "nx:thing:" + tenant + "#" + UUID.randomUUID());
                    thing.put("nameAttribute", shape.get("nameAttribute"));
                    thing.put("image", shape.get("image"));
                    thing.put("labels", shape.get("labels"));
                    thing.put("workspace", Map.of("nodeId", input.get("workspace")));
                    thing.put("metadata", Map.of("attributes", new ArrayList<>()));
                    thing.put("creationDate", Instant.now().toString());
                    synchronized (store) {
                        if (input.get("ubcode") != null) pair(store, tenant, thing, (String) input.get("ubcode"));
                        store.list(tenant, "things").add(thing);
                    }
                    return Map.of("thing", thing);
                }));
    }

    /** The tenant of the call, once its caller is known to be signed in. */
    static String signedIn(DataFetchingEnvironment env) {
        Call.of(env).user();
        return Call.of(env).tenant;
    }

    private static Map<String, Object> input(DataFetchingEnvironment env) {
        return env.getArgument("input");
    }

    /** Applies a change to the thing of input.id and answers {item: thing}. */
    private static Object change(Store store, DataFetchingEnvironment env, Consumer<Map<String, Object>> change) {
        Map<String, Object> thing = store.find(signedIn(env), "things", "id", input(env).get("id"));
        if (thing == null) throw new IllegalArgumentException("no thing " + input(env).get("id"));
        synchronized (store) {
            change.accept(thing);
        }
        return Map.of("item", thing);
    }

    /** Pairs the thing with a bleam the tenant knows, taking it from the thing that had it. */
    private static void pair(Store store, String tenant, Map<String, Object> thing, String ubcode) {
        if (store.find(tenant, "bleams", "ubcode", ubcode) == null) {
            throw new Scalars.CodedError("bleam-not-recognized", "unknown bleam " + ubcode);
        }
        for (Map<String, Object> other : store.list(tenant, "things")) {
            if (ubcode.equals(thingField(other, "ubcode"))) other.put("bleam", null);
        }
        thing.put("bleam", Map.of("ubcode", ubcode));
    }

    /** Sets (or, with no value, removes) an attribute, keeping its key unless a new one is given. */
    private static void attribute(Map<String, Object> thing, String field, String defaultKey, Map<String, Object> input) {
        Map<String, Object> old = (Map<String, Object>) thing.get(field);
        Object key = input.get("key") != null ? input.get("key") : old != null ? old.get("key") : defaultKey;
        thing.put(field, input.get("value") == null ? null : Map.of("key", key, "value", input.get("value")));
    }

    private static List<Map<String, Object>> attributes(Map<String, Object> thing) {
        Map<String, Object> metadata = (Map<String, Object>) thing.get("metadata");
        if (metadata == null) thing.put("metadata", metadata = new LinkedHashMap<>(Map.of("attributes", new ArrayList<>())));
        return (List<Map<String, Object>>) metadata.get("attributes");
    }

    static Object value(Object attribute) {
        return attribute == null ? null : ((Map<?, ?>) attribute).get("value");
    }

    /** A thing's value for a filter or sort field. */
    static Object thingField(Map<String, Object> thing, String field) {
        switch (field) {
            case "name": return value(thing.get("nameAttribute"));
            case "uniqueId": return value(thing.get("uniqueId"));
            case "ubcode": return thing.get("bleam") == null ? null : ((Map<?, ?>) thing.get("bleam")).get("ubcode");
            case "workspace": return thing.get("workspace") == null ? null : ((Map<?, ?>) thing.get("workspace")).get("nodeId");
            case "metadata": return attributes(thing);
            default: return thing.get(field);
        }
    }

    /** A shape's value for a filter or sort field; its unique id is its external id. */
    private static Object shapeField(Map<String, Object> shape, String field) {
        return thingField(shape, field.equals("uniqueId") ? "externalId" : field);
    }

    /**
     * Whether a record matches a filter: AND/and (all), OR/or (any), field_like (contains, ignoring case), field_in,
     * field_exists, labels (has all), metadata (has the key with the value), else equality; absent fields match.
     */
    static boolean matches(Map<String, Object> record, Map<String, Object> filter, BiFunction<Map<String, Object>, String, Object> field) {
        if (filter == null) return true;
        for (Map.Entry<String, Object> entry : filter.entrySet()) {
            String key = entry.getKey();
            Object wanted = entry.getValue();
            if (wanted == null) continue;
            boolean match;
            if (key.equalsIgnoreCase("AND")) {
                match = ((List<Map<String, Object>>) wanted).stream().allMatch(f -> matches(record, f, field));
            } else if (key.equalsIgnoreCase("OR")) {
                match = ((List<Map<String, Object>>) wanted).stream().anyMatch(f -> matches(record, f, field));
            } else if (key.endsWith("_like") || key.endsWith("Like")) {
                Object value = field.apply(record, key.replaceAll("_?[lL]ike$", ""));
                match = value != null && value.toString().toLowerCase().contains(wanted.toString().toLowerCase());
            } else if (key.endsWith("_in")) {
                match = ((Collection<?>) wanted).contains(field.apply(record, key.substring(0, key.length() - 3)));
            } else if (key.endsWith("_exists")) {
                match = (field.apply(record, key.substring(0, key.length() - 7)) != null) == (Boolean) wanted;
            } else if (key.equals("labels")) {
                Object labels = field.apply(record, key);
                match = labels != null && ((Collection<?>) labels).containsAll((Collection<?>) wanted);
            } else if (key.equals("metadata")) {
                Map<String, Object> m = (Map<String, Object>) wanted;
                match = ((List<Map<String, Object>>) field.apply(record, key)).stream().anyMatch(a -> a.get("key").equals(m.get("key"))
                        && Objects.equals(a.get("value"), m.get("value")) && (m.get("language") == null || m.get("language").equals(a.get("language"))));
            } else {
                match = Objects.equals(String.valueOf(field.apply(record, key)), wanted.toString());
            }
            if (!match) return false;
        }
        return true;
    }

    /** Sorts by the query's sorts: each names one field and its direction (or a "direction" on the field given). */
    static Comparator<Map<String, Object>> order(List<Map<String, Object>> sorts, BiFunction<Map<String, Object>, String, Object> field, String defaultField) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (Map<String, Object> sort : sorts == null ? List.<Map<String, Object>>of() : sorts) {
            for (Map.Entry<String, Object> entry : sort.entrySet()) {
                if (entry.getValue() == null) continue;
                String name = entry.getKey().equals("direction") ? defaultField : entry.getKey();
                Function<Map<String, Object>, String> key = r -> Objects.toString(field.apply(r, name), "");
                Comparator<Map<String, Object>> by = Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER);
                order = order.thenComparing("DESC".equals(entry.getValue()) ? by.reversed() : by);
            }
        }
        return order;
    }

    /** One page ({page, items}) of the records matching query.filter, in query.sort's order. */
    static Map<String, Object> list(List<Map<String, Object>> records, Map<String, Object> query, BiFunction<Map<String, Object>, String, Object> field) {
        Map<String, Object> q = query == null ? Map.of() : query;
        List<Map<String, Object>> found = records.stream().filter(r -> matches(r, (Map<String, Object>) q.get("filter"), field))
                .sorted(order((List<Map<String, Object>>) q.get("sort"), field, "name")).collect(Collectors.toList());
        Map<String, Object> result = page(found, (Map<String, Object>) q.get("page"));
        result.put("items", result.remove("list"));
        return result;
    }

    /** {page: {start, total, totalPages, hasNext}, list}: page.start is the page index, page.count its size. */
    static Map<String, Object> page(List<?> all, Map<String, Object> pagination) {
        int start = pagination == null || pagination.get("start") == null ? 0 : ((Number) pagination.get("start")).intValue();
        int count = pagination == null || pagination.get("count") == null ? 20 : ((Number) pagination.get("count")).intValue();
        int totalPages = (all.size() + count - 1) / count;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("page", Map.of("start", start, "total", (long) all.size(), "totalPages", totalPages, "hasNext", start + 1 < totalPages));
        result.put("list", all.subList(Math.min(all.size(), start * count), Math.min(all.size(), (start + 1) * count)));
        return result;
    }
}

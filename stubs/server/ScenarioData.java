// Part of the OpenBleam backend stand-in (StandInServer): the scenario subdomain's fetchers (scenario.graphqls).
// A scan's answer is computed from the Store: the scenario the seed configures for the bleam of that ubcode, its
// cover template and design (store resources, with their MD5 and download link) and the thing paired with the bleam.
package server;

import graphql.schema.idl.RuntimeWiring;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class ScenarioData {

    static void wire(RuntimeWiring.Builder wiring, Store store) {
        wiring.type("Query", type -> type.dataFetcher("matchingScenario", env -> {
            Call call = Call.of(env);
            String ubcode = env.getArgument("ubcode");
            Map<String, Object> bleam = store.find(call.tenant, "bleams", "ubcode", ubcode);
            if (bleam == null || bleam.get("scenario") == null) {
                throw new Scalars.CodedError("bleam-not-recognized", "no scenario for bleam " + ubcode);
            }
            Map<String, Object> scenario = store.find(call.tenant, "scenarios", "id", bleam.get("scenario"));
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("coverTemplate", cover(store, call, "cover-template", (String) scenario.get("coverTemplate")));
            parameters.put("coverDesign", cover(store, call, "cover-design", (String) scenario.get("coverDesign")));
            parameters.put("bindings", scenario.get("bindings"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("scenario", Map.of("parameters", parameters));
            answer.put("coverSources", scenario.get("coverSources"));
            answer.put("bleam", bleam);
            answer.put("thing", thing(store.find(call.tenant, "things", "bleam", Map.of("ubcode", ubcode))));
            return answer;
        }));
    }

    /** {node: {md5, link: {href}}} of a cover file kept in a store bucket. */
    private static Map<String, Object> cover(Store store, Call call, String bucket, String name) {
        Map<String, Object> resource = StoreData.resource(store, call.tenant, bucket, name);
        if (resource == null) throw new IllegalStateException("missing cover file " + bucket + "/" + name);
        return Map.of("node", Map.of("md5", md5(StoreData.bytes(resource)), "link", Map.of("href", StoreData.href(call, resource))));
    }

    /** The scenario's view of a thing: its name, workspace, image and metadata values by key. */
    private static Map<String, Object> thing(Map<String, Object> thing) {
        if (thing == null) return null;
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", thing.get("id"));
        view.put("name", String.valueOf(ThingData.thingField(thing, "name")));
        view.put("workspaceId", ThingData.thingField(thing, "workspace"));
        view.put("image", ThingData.value(thing.get("image")));
        Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
        for (Map<String, Object> attribute : (List<Map<String, Object>>) ThingData.thingField(thing, "metadata")) {
            values.computeIfAbsent((String) attribute.get("key"), k -> new ArrayList<>()).add(Map.of("value", attribute.get("value")));
        }
        List<Map<String, Object>> attributes = new ArrayList<>();
        values.forEach((key, list) -> attributes.add(Map.of("key", key, "values", list)));
        view.put("attributes", attributes);
        return view;
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

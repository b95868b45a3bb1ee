// Part of the OpenBleam backend stand-in (StandInServer): the store subdomain's fetchers (store.graphqls).
package server;

import graphql.schema.idl.RuntimeWiring;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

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
            resource.put("href", call.base + "/" + call.tenant + "/store/data/" + bucket + "/name/" + part.filename);
            synchronized (store) {
                List<Map<String, Object>> resources = store.list(call.tenant, "resources");
                Predicate<Map<String, Object>> same = r -> bucket.equals(r.get("bucket")) && part.filename.equals(r.get("name"));
                if (resources.stream().anyMatch(same)) {
                    if (!Boolean.TRUE.equals(input.get("overwrite"))) throw new Scalars.CodedError("resource-conflict", part.filename + " exists");
                    resources.removeIf(same);
                }
                resources.add(resource);
            }
            if (bucket.equals("avatar")) user.put("avatar", Map.of("href", resource.get("href")));
            return Map.of("resource", resource);
        }));
        wiring.type("Resource", type -> type.dataFetcher("link", env -> Map.of("href", ((Map<?, ?>) env.getSource()).get("href"))));
    }
}

// Part of the OpenBleam backend stand-in (StandInServer): the forest subdomain's fetchers (forest.graphqls) over
// the Store's "formTemplates" and "formDatas" of the request's tenant; submitted files and reports go to its "resources".
package server;

import com.samskivert.mustache.Mustache;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.TypeResolver;
import graphql.schema.idl.RuntimeWiring;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ForestData {

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    @SuppressWarnings("unchecked")
    static void wire(RuntimeWiring.Builder wiring, Store store) {
        TypeResolver byTypename = env -> env.getSchema().getObjectType((String) ((Map<String, Object>) env.getObject()).get("__typename"));
        for (String type : List.of("Component", "Editable", "StringEditableValue", "BoolEditableValue", "FloatEditableValue", "StringArrayEditableValue")) {
            wiring.type(type, builder -> builder.typeResolver(byTypename));
        }
        wiring.type("Query", type -> type
                .dataFetcher("resolvedFormTemplate", env -> {
                    Call call = Call.of(env);
                    Map<String, Object> context = env.getArgument("context");
                    Map<String, Object> user = context.get("userId") == null ? call.user() : store.find(call.tenant, "users", "id", context.get("userId"));
                    Map<String, Object> template = store.find(call.tenant, "formTemplates", "id", env.getArgument("id"));
                    if (template == null || user == null) return null;
                    Map<String, Object> values = new LinkedHashMap<>();
                    values.put("user.firstName", user.get("firstName"));
                    values.put("user.lastName", user.get("lastName"));
                    values.put("thing.id", context.get("thingId"));
                    new ArrayList<>(values.keySet()).forEach(key -> values.put(key + ".encoded", URLEncoder.encode(String.valueOf(values.get(key)), StandardCharsets.UTF_8)));
                    return Store.GSON.fromJson(Mustache.compiler().defaultValue("").compile(Store.GSON.toJson(template)).execute(values), Map.class);
                })
                .dataFetcher("formTemplates", env -> {
                    Call call = Call.of(env);
                    call.user();
                    Map<String, Object> page = env.getArgument("page");
                    List<Map<String, Object>> templates = store.list(call.tenant, "formTemplates").stream()
                            .filter(t -> env.getArgument("workspace") == null || env.getArgument("workspace").equals(((Map<String, Object>) t.get("workspace")).get("nodeId")))
                            .collect(Collectors.toList());
                    int start = page == null ? 0 : Math.min((Integer) page.get("start"), templates.size());
                    Integer count = page == null ? null : (Integer) page.get("count");
                    return templates.subList(start, count == null ? templates.size() : Math.min(start + count, templates.size()));
                })
                .dataFetcher("formDatas", env -> {
                    Call call = Call.of(env);
                    call.user();
                    Map<String, Object> query = env.getArgument("query");
                    Map<String, Object> filter = query == null ? null : (Map<String, Object>) query.get("filter");
                    List<Map<String, Object>> sort = query == null ? null : (List<Map<String, Object>>) query.get("sort");
                    Comparator<Map<String, Object>> byDate = Comparator.comparing(d -> (String) d.get("creationDate"));
                    List<Map<String, Object>> items = store.list(call.tenant, "formDatas").stream()
                            .filter(filter == null ? d -> true : matching(store, call.tenant, filter))
                            .sorted(sort != null && !sort.isEmpty() && "DESC".equals(sort.get(0).get("createdAt")) ? byDate.reversed() : byDate)
                            .collect(Collectors.toList());
                    // the query has no page: every match at once
                    return Map.of("page", Map.of("total", items.size(), "hasNext", false), "items", items);
                })
                .dataFetcher("formData", env -> store.find(Call.of(env).tenant, "formDatas", "id", env.getArgument("id"))));
        wiring.type("FormData", type -> type
                .dataFetcher("formTemplate", env -> store.find(Call.of(env).tenant, "formTemplates", "id", source(env).get("formTemplateId")))
                .dataFetcher("user", env -> Map.of("node", store.find(Call.of(env).tenant, "users", "id", source(env).get("userId"))))
                .dataFetcher("links", env -> source(env)));
        // The report of a form data, e.g. "report:jalrilio-form.pdf", as a store document named after the form data,
        // written when its link is first asked for.
        wiring.type("Links", type -> type.dataFetcher("link", env -> {
            Call call = Call.of(env);
            String id = (String) source(env).get("id");
            String rel = env.getArgument("rel");
            String name = id.substring(id.indexOf('#') + 1) + "-" + rel.substring(rel.indexOf(':') + 1);
            synchronized (store) {
                if (StoreData.resource(store, call.tenant, "report", name) == null) store.list(call.tenant, "resources").add(report(store, call.tenant, source(env), name));
            }
            return Map.of("href", call.base + "/" + call.tenant + "/store/data/report/name/" + name);
        }));
        wiring.type("Mutation", type -> type.dataFetcher("submitFormData", env -> submit(store, env)));
    }

    /** Stores a form data; each value naming a multipart part is stored as a resource and becomes its link. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> submit(Store store, DataFetchingEnvironment env) {
        Call call = Call.of(env);
        Map<String, Object> user = call.user();
        Map<String, Object> input = env.getArgument("input");
        if (store.find(call.tenant, "formTemplates", "id", input.get("formTemplateId")) == null) {
            throw new Scalars.CodedError("not-found", "no form template " + input.get("formTemplateId"));
        }
        String key = UUID.randomUUID().toString();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) input.get("data")) {
            Map<String, Object> value = new LinkedHashMap<>(item);
            List<String> files = (List<String>) value.remove("files");
            if (files != null) value.put("stringArrayValue", files.stream().map(f -> stored(store, call, key, f)).collect(Collectors.toList()));
            if (value.get("stringValue") != null) value.put("stringValue", stored(store, call, key, (String) value.get("stringValue")));
            data.add(value);
        }
        Map<String, Object> formData = new LinkedHashMap<>();
        formData.put("id", "nx:form-data:" + call.tenant + "#" + key);
        formData.put("creationDate", UTC.format(Instant.now()));
        formData.put("formTemplateId", input.get("formTemplateId"));
        formData.put("thingId", input.get("thingId"));
        formData.put("userId", user.get("id"));
        formData.put("location", input.get("location"));
        formData.put("data", data);
        store.list(call.tenant, "formDatas").add(formData);
        return Map.of("formData", formData);
    }

    /** The link of the stored part named value, or value itself when no part has that name. */
    private static String stored(Store store, Call call, String key, String value) {
        Call.Part part = call.files.get(value);
        if (part == null) return value;
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("bucket", "form-data-asset");
        resource.put("name", key + "-" + part.filename);
        resource.put("type", part.type);
        resource.put("data", part.bytes);
        resource.put("creationDate", UTC.format(Instant.now()));
        resource.put("href", call.base + "/" + call.tenant + "/store/data/form-data-asset/name/" + resource.get("name"));
        store.list(call.tenant, "resources").add(resource);
        return (String) resource.get("href");
    }

    /** The report named name of a form data as a store resource: a PDF of its template's name, date, author and values. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> report(Store store, String tenant, Map<String, Object> formData, String name) throws IOException {
        Map<String, Object> user = store.find(tenant, "users", "id", formData.get("userId"));
        List<String> lines = new ArrayList<>(List.of((String) store.find(tenant, "formTemplates", "id", formData.get("formTemplateId")).get("name"),
                (String) formData.get("creationDate"), user.get("firstName") + " " + user.get("lastName")));
        for (Map<String, Object> value : (List<Map<String, Object>>) formData.get("data")) {
            lines.add(value.get("name") + ": " + value.entrySet().stream().filter(e -> !e.getKey().equals("name") && e.getValue() != null)
                    .map(e -> String.valueOf(e.getValue())).collect(Collectors.joining(", ")));
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(16);
                text.newLineAtOffset(50, 740);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            document.save(pdf);
        }
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("bucket", "report");
        resource.put("name", name);
        resource.put("type", "application/pdf");
        resource.put("data", pdf.toByteArray());
        resource.put("creationDate", UTC.format(Instant.now()));
        return resource;
    }

    @SuppressWarnings("unchecked")
    private static Predicate<Map<String, Object>> matching(Store store, String tenant, Map<String, Object> filter) {
        Predicate<Map<String, Object>> result = d -> true;
        if (filter.get("thingId") != null) result = result.and(d -> filter.get("thingId").equals(d.get("thingId")));
        if (filter.get("formLabels") != null) result = result.and(d -> {
            Map<String, Object> template = store.find(tenant, "formTemplates", "id", d.get("formTemplateId"));
            return template != null && ((List<String>) template.get("labels")).stream().anyMatch(((List<String>) filter.get("formLabels"))::contains);
        });
        if (filter.get("or") != null) {
            Predicate<Map<String, Object>> any = d -> false;
            for (Map<String, Object> or : (List<Map<String, Object>>) filter.get("or")) any = any.or(matching(store, tenant, or));
            result = result.and(any);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> source(DataFetchingEnvironment env) {
        return (Map<String, Object>) env.getSource();
    }
}

// Part of the OpenBleam backend stand-in (StandInServer): one GraphQL request, its tenant, caller and uploaded files.
package server;

import graphql.schema.DataFetchingEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {

    final Store store;
    final String tenant;
    final Store.Session session;
    /** Server base URL as the client reached it, for links. */
    final String base;
    final Map<String, Part> files = new LinkedHashMap<>();
    /** Set when a field needs a signed-in user and the token is missing or invalid: the answer is a 401. */
    boolean unauthorized;

    Call(Store store, String tenant, String authorization, String base) {
        this.store = store;
        this.tenant = tenant;
        this.session = store.session(tenant, authorization);
        this.base = base;
    }

    static Call of(DataFetchingEnvironment env) {
        return env.getGraphQlContext().get(Call.class);
    }

    /** The signed-in user's record. */
    Map<String, Object> user() {
        Map<String, Object> user = session == null ? null : store.find(tenant, "users", "id", session.userId);
        if (user == null) {
            unauthorized = true;
            throw new IllegalStateException("unauthorized");
        }
        if (Boolean.TRUE.equals(user.get("disabled"))) {
            throw new Scalars.CodedError("account-disabled", "account disabled");
        }
        return user;
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
        private static final Pattern TYPE = Pattern.compile("(?i)content-type: *([^\r\n]+)");

        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }

        static Map<String, Part> parse(byte[] body, String contentType) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            Map<String, Part> parts = new LinkedHashMap<>();
            // ISO-8859-1 maps bytes to chars one to one, so binary parts survive the round trip.
            for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = chunk.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(chunk);
                if (split < 0 || !name.find() || name.start() > split) continue;
                String headers = chunk.substring(0, split);
                Matcher filename = FILENAME.matcher(headers);
                Matcher type = TYPE.matcher(headers);
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null, type.find() ? type.group(1).trim() : null,
                        chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }
}

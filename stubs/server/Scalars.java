// Part of the OpenBleam backend stand-in (StandInServer): the custom scalars of the app's documents
// (NXRN and CURIE as text, JSON as any value) and errors carrying a code in extensions.type.
package server;

import graphql.ErrorClassification;
import graphql.GraphQLError;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.ObjectField;
import graphql.language.ObjectValue;
import graphql.language.SourceLocation;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
final class Scalars {

    static RuntimeWiring.Builder wire(RuntimeWiring.Builder wiring) {
        return wiring.scalar(scalar("NXRN", false)).scalar(scalar("CURIE", false)).scalar(scalar("JSON", true))
                .scalar(scalar("Label", false)).scalar(scalar("DateTime", false)).scalar(scalar("Long", true));
    }

    private static GraphQLScalarType scalar(String name, boolean json) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object value) {
                return json ? value : value.toString();
            }

            @Override
            public Object parseValue(Object value) {
                return json ? value : value.toString();
            }

            @Override
            public Object parseLiteral(Object literal) {
                return json ? literal((Value<?>) literal) : ((StringValue) literal).getValue();
            }
        }).build();
    }

    private static Object literal(Value<?> value) {
        if (value instanceof StringValue) return ((StringValue) value).getValue();
        if (value instanceof BooleanValue) return ((BooleanValue) value).isValue();
        if (value instanceof IntValue) return ((IntValue) value).getValue();
        if (value instanceof FloatValue) return ((FloatValue) value).getValue();
        if (value instanceof ArrayValue) {
            List<Object> list = new ArrayList<>();
            for (Value<?> item : ((ArrayValue) value).getValues()) list.add(literal(item));
            return list;
        }
        if (value instanceof ObjectValue) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (ObjectField field : ((ObjectValue) value).getObjectFields()) map.put(field.getName(), literal(field.getValue()));
            return map;
        }
        return null;
    }

    /** A failure the app tells apart by its code: extensions {"type": "nx:error#code"} and its details. */
    static final class CodedError extends RuntimeException implements GraphQLError {
        private final String code;
        private final Map<String, Object> details;

        CodedError(String code, String message) {
            this(code, message, Map.of());
        }

        /** details: further extensions the app reads from the error. */
        CodedError(String code, String message, Map<String, Object> details) {
            super(message);
            this.code = code;
            this.details = details;
        }

        @Override
        public List<SourceLocation> getLocations() {
            return null;
        }

        @Override
        public ErrorClassification getErrorType() {
            return null;
        }

        @Override
        public Map<String, Object> getExtensions() {
            Map<String, Object> extensions = new LinkedHashMap<>(details);
            extensions.put("type", "nx:error#" + code);
            return extensions;
        }
    }
}

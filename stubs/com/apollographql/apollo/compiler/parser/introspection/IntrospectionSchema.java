// Stand-in for apollo-compiler's IntrospectionSchema (com.apollographql.apollo:apollo-compiler 2.x, not served):
// only the members its Moshi adapters in src/main/java use, plus a TypeRef's kind and name so that a union's
// possible types are carried. Field and TypeRef are Java classes so that Moshi reads and writes them reflectively.
package com.apollographql.apollo.compiler.parser.introspection;

import java.util.List;

public class IntrospectionSchema {

    public static class Type {

        public static class Scalar {
            public final String name;
            public final String description;

            public Scalar(String name, String description) {
                this.name = name;
                this.description = description;
            }
        }

        public static class Union {
            public final String name;
            public final String description;
            public final List<Field> fields;
            public final List<TypeRef> possibleTypes;

            public Union(String name, String description, List<Field> fields, List<TypeRef> possibleTypes) {
                this.name = name;
                this.description = description;
                this.fields = fields;
                this.possibleTypes = possibleTypes;
            }
        }
    }

    public static class Field {
    }

    public static class TypeRef {
        public String kind;
        public String name;
    }
}

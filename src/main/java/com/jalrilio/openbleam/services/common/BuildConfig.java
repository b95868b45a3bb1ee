package com.jalrilio.openbleam.services.common;

public final class BuildConfig {
        public static final boolean DEBUG = false;
        public static final String APPLICATION_ID = "com.jalrilio.openbleam.services.common";
        public static final String BUILD_TYPE = "release";
        public static final String FLAVOR = "";
        public static final int VERSION_CODE = 1;
        public static final String VERSION_NAME = "1.24";
        public static final String DEFAULT_SERVER_ENDPOINT = setting("DEFAULT_SERVER_ENDPOINT", "https://%s.service.example");
        public static final String DEFAULT_TENANT = "sampletenant";
        public static final String KEYCLOAK_ENDPOINT_INT = setting("KEYCLOAK_ENDPOINT_INT", "https://service.example/");
        public static final String KEYCLOAK_ENDPOINT_PROD = setting("KEYCLOAK_ENDPOINT_PROD", "https://prod.service.example/");
        public static final String KEYCLOAK_ENDPOINT_VAL = setting("KEYCLOAK_ENDPOINT_VAL", "https://preprod.service.example/");
        public static final String SERVER_ENDPOINT_INT = setting("SERVER_ENDPOINT_INT", "https://%s.service.example");
        public static final String SERVER_ENDPOINT_PROD = setting("SERVER_ENDPOINT_PROD", "https://%s.prod.service.example");
        public static final String SERVER_ENDPOINT_VAL = setting("SERVER_ENDPOINT_VAL", "https://%s.preprod.service.example");

        /** An endpoint is a build setting: a run points it elsewhere with -Dservices.NAME=value (e.g. at a local server). */
        private static String setting(String name, String value) {
                return System.getProperty("services." + name, value);
        }
}

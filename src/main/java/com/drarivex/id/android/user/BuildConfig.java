package com.drarivex.id.android.user;

public final class BuildConfig {
        public static final boolean DEBUG = false;
        public static final String APPLICATION_ID = "com.drarivex.id.android.user";
        public static final String BUILD_TYPE = "release";
        public static final String FLAVOR = "";
        public static final int VERSION_CODE = 1;
        public static final String VERSION_NAME = "2.1.2";
        public static final boolean FORGOT_PASSWORD_ENABLED = setting("FORGOT_PASSWORD_ENABLED", true);
        public static final boolean SIGNIN_ACCOUNT_ENABLED = setting("SIGNIN_ACCOUNT_ENABLED", false);
        public static final boolean SIGNUP_ENABLED = setting("SIGNUP_ENABLED", true);

        /** A switch is a build setting: a run sets it otherwise with -Dapp.NAME=true|false. */
        private static boolean setting(String name, boolean value) {
                return Boolean.parseBoolean(System.getProperty("app." + name, String.valueOf(value)));
        }
}

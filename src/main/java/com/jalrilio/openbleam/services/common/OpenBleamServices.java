/*
 * Sets up and shares what every service client needs: an Android context, a Room database, a Gson
 * instance, a Retrofit builder and the default SharedPreferences, which hold the tenant, server
 * URL, user id and access token. initialize must run first, because the constructor and every
 * preference helper rely on sAppContext. For each GraphQL call, getApolloClientBuilder picks the
 * tenant, builds the server endpoint from the manifest environment and a format template, and
 * stores it as "serverUrl". It then attaches a new OkHttp client and lets the subclass register
 * its type adapters. The emitter overloads pass failures to the Rx subscriber and return null.
 */
package com.jalrilio.openbleam.services.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.room.Room;

import com.apollographql.apollo.ApolloClient;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.adele.standard.StandardLoggerFactory;
import com.jalrilio.mobile.sdk.module.robert.Robert;
import com.jalrilio.mobile.sdk.module.robert.SyncCallback;
import com.jalrilio.mobile.sdk.module.robert.converter.GsonBodyConverter;
import com.jalrilio.mobile.sdk.module.robert.model.Request;
import com.jalrilio.openbleam.services.common.auth.HttpInterceptor;
import com.jalrilio.openbleam.services.common.data.AppDatabase;
import com.jalrilio.openbleam.services.common.data.model.User;
import com.jalrilio.openbleam.services.common.exception.OpenBleamHttpUrlFormatException;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.NetworkUtils;
import com.jalrilio.openbleam.services.common.utils.SystemUtils;
import com.jalrilio.openbleam.services.common.utils.Utils;

import io.reactivex.ObservableEmitter;
import io.reactivex.SingleEmitter;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The lint suppression covers the static sAppContext field; initialize keeps the first Context it
 * receives for the life of the process.
 */
@SuppressLint("StaticFieldLeak")
public abstract class OpenBleamServices {

    private static final Logger LOG = Adele.getLogger(OpenBleamServices.class.getName());

    /**
     * Used as the URI scheme of the application id built by getApplicationId.
     */
    protected static final String NXRN_TYPE = "nx";

    /**
     * Built once by initialize and shared by every subclass instance through getDatabase.
     */
    protected static AppDatabase sDatabase;
    public static Context sAppContext;

    /**
     * Reassigned on every getApolloClientBuilder call; addCustomTypeAdapters works on this field,
     * so the field is set before that hook runs.
     */
    protected ApolloClient.Builder mApolloClientBuilder;
    private static Gson sGson;
    /**
     * Shared by all instances; only the first retrofit call creates it, and later calls change
     * only its base URL.
     */
    private static Retrofit.Builder sRetrofitBuilder;

    /**
     * Doubles as the manifest meta-data key read by getServerEnvironmentMetadata; INT, VAL and
     * PROD select an endpoint template.
     */
    public static final String PREFER_SERVER_ENVIRONMENT = "com.jalrilio.openbleam.services.common.SERVER_ENVIRONMENT";

    /**
     * Instances can only be built after initialize, because the check receives the static context
     * together with a message to call initialize first.
     */
    protected OpenBleamServices() {
        LOG.d();
        Utils.checkNotNull(sAppContext, "You have to call OpenBleamServices.initialize(...) method before. ");
    }

    protected AppDatabase getDatabase() {
        return sDatabase;
    }

    /**
     * Repeated calls never replace the stored context or database. sAppContext is set before
     * fetchServerEndpoint runs, because that method reads manifest meta-data through it.
     */
    public static void initialize(Context context, String tenant) {
        LOG.i();
        if (sAppContext == null) {
            sAppContext = Utils.checkNotNull(context, "context parameter cannot be null");
        }
        // Version steps not covered by the listed migrations use destructive migration, which
        // recreates the tables and drops their rows; queries are also allowed on the main thread.
        if (sDatabase == null) {
            sDatabase = Room.databaseBuilder(context,
                    AppDatabase.class, "UBCoreDB.sqlite")
                    .addMigrations(AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7, AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_10_11, AppDatabase.MIGRATION_11_12)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        // A null or empty tenant leaves the stored tenant and stored "serverUrl" unchanged.
        if (!TextUtils.isEmpty(tenant)) setTenant(tenant);
        if (!TextUtils.isEmpty(tenant)) fetchServerEndpoint(tenant);
        Adele.configure(new StandardLoggerFactory());

        // Errors that RxJava cannot deliver to a subscriber go to the logger instead of the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(LOG::e);

        NetworkUtils.updateSecurityProviderIfNeeded(sAppContext);

        initAndSyncRobert();
    }

    public static void initialize(Context context) {
        LOG.i();
        // Passing null keeps whatever tenant and endpoint are already stored.
        initialize(context, null);
    }

    /**
     * HttpUrl.parse returns null for a string it cannot parse as an http or https URL; that case
     * becomes OpenBleamHttpUrlFormatException before any builder is created.
     */
    private ApolloClient.Builder getApolloClientBuilder(String graphQlEndpointPath, String tenant) throws OpenBleamHttpUrlFormatException, UnsupportedEncodingException {
        LOG.d();
        String serverUrl = getGraphQlUrl(graphQlEndpointPath, tenant);
        LOG.d(String.format("graphQlUrl: %s", serverUrl));
        HttpUrl httpUrl = HttpUrl.parse(serverUrl);
        if (httpUrl == null) {
            throw new OpenBleamHttpUrlFormatException();
        }
        mApolloClientBuilder = ApolloClient.builder()
                .serverUrl(httpUrl)
                .okHttpClient(getOkHttpClient());
        addCustomTypeAdapters();
        return mApolloClientBuilder;
    }

    protected String getGraphQlUrl(String graphQlEndpointPath, String tenant) throws UnsupportedEncodingException {
        if (tenant != null) {
            tenant = URLEncoder.encode(tenant, "UTF-8");
            setTenant(tenant);
        } else {
            tenant = getTenant();
        }
        String endpoint = fetchServerEndpoint(tenant);
        return endpoint + String.format("/%s/graphql", graphQlEndpointPath);
    }

    public static String fetchServerEndpoint(String tenant) {
        LOG.d();
        String serverEnvironmentMetadata = getServerEnvironmentMetadata(sAppContext);
        String serverEndpointFormat = BuildConfig.DEFAULT_SERVER_ENDPOINT;
        if (serverEnvironmentMetadata != null) {
            LOG.d(String.format("%s: %s", PREFER_SERVER_ENVIRONMENT, serverEnvironmentMetadata));
            if (!TextUtils.isEmpty(serverEnvironmentMetadata)) {
                switch (serverEnvironmentMetadata) {
                    case "INT":
                        serverEndpointFormat = BuildConfig.SERVER_ENDPOINT_INT;
                        break;
                    case "VAL":
                        serverEndpointFormat = BuildConfig.SERVER_ENDPOINT_VAL;
                        break;
                    case "PROD":
                        serverEndpointFormat = BuildConfig.SERVER_ENDPOINT_PROD;
                        break;
                }
            }
        }
        String endpoint = String.format(serverEndpointFormat, tenant);
        LOG.d(String.format("endpoint: %s", endpoint));
        saveServerEndpoint(endpoint);
        return endpoint;
    }

    /**
     * Returns null if the package cannot be found, if it has no meta-data, or if the key is
     * absent. Bundle.getString also returns null when the value stored under the key is not a
     * String.
     */
    public static String getServerEnvironmentMetadata(Context context) {
        LOG.d();
        String serverEnvironment = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                serverEnvironment = applicationInfo.metaData.getString(PREFER_SERVER_ENVIRONMENT);
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            LOG.w(e);
        }
        return serverEnvironment;
    }

    /**
     * Uses the stored tenant and lets both exceptions reach the caller.
     */
    public ApolloClient.Builder getApolloClientBuilder(String graphQlEndpointPath) throws OpenBleamHttpUrlFormatException, UnsupportedEncodingException {
        return getApolloClientBuilder(graphQlEndpointPath, null);
    }

    public ApolloClient.Builder getApolloClientBuilder(final SingleEmitter<?> subscriberContext, String graphQlEndpointPath) {
        return getApolloClientBuilder(subscriberContext, graphQlEndpointPath, null);
    }

    protected ApolloClient.Builder getApolloClientBuilder(final ObservableEmitter<?> subscriberContext, String graphQlEndpointPath) {
        return getApolloClientBuilder(subscriberContext, graphQlEndpointPath, null);
    }

    /**
     * On an encoding or service exception, the error goes to the emitter and null is returned, so
     * callers must check the result before using it.
     */
    public ApolloClient.Builder getApolloClientBuilder(final SingleEmitter<?> subscriberContext, String graphQlEndpointPath, String tenant) {
        LOG.d();
        try {
            return getApolloClientBuilder(graphQlEndpointPath, tenant);
        } catch (UnsupportedEncodingException | OpenBleamServicesException e) {
            LOG.e();
            subscriberContext.onError(e);
        }
        return null;
    }

    /**
     * Same contract as the SingleEmitter variant, but the error goes to an ObservableEmitter.
     */
    protected ApolloClient.Builder getApolloClientBuilder(final ObservableEmitter<?> subscriberContext, String graphQlEndpointPath, String tenant) {
        LOG.d();
        try {
            return getApolloClientBuilder(graphQlEndpointPath, tenant);
        } catch (UnsupportedEncodingException | OpenBleamServicesException e) {
            LOG.e();
            subscriberContext.onError(e);
        }
        return null;
    }

    protected OkHttpClient getOkHttpClient() {
        LOG.d();
        return getOkHttpClientBuilder().build();
    }

    /**
     * OkHttp runs application interceptors in the order they were added. The logger therefore sees
     * each request before HttpInterceptor handles it, while Stetho, added as a network
     * interceptor, sees the request as sent on the wire. Read, write and connect timeouts are each
     * 60 seconds.
     */
    protected OkHttpClient.Builder getOkHttpClientBuilder() {
        LOG.d();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        addHttpLoggingInterceptor(okHttpClientBuilder);
        addNetworkInterceptor(okHttpClientBuilder);
        okHttpClientBuilder.addInterceptor(new HttpInterceptor(sAppContext));
        okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        return okHttpClientBuilder;
    }

    private void addNetworkInterceptor(OkHttpClient.Builder okHttpClientBuilder) {
        okHttpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
    }

    private void addHttpLoggingInterceptor(OkHttpClient.Builder okHttpClientBuilder) {
        LOG.d();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
    }

    protected abstract String getSubDomain();

    /**
     * Called at the end of getApolloClientBuilder; implementations register adapters on
     * mApolloClientBuilder.
     */
    protected abstract void addCustomTypeAdapters();

    /**
     * The OkHttp client comes from whichever instance made the first call. Retrofit rejects a base
     * URL that does not end in '/'.
     */
    public Retrofit retrofit(String rnUriString) {
        LOG.d();
        if (sRetrofitBuilder == null) {
            sRetrofitBuilder = new Retrofit.Builder()
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        sRetrofitBuilder.baseUrl(rnUriString);
        return sRetrofitBuilder.build();
    }

    /**
     * The callbacks only log. Robert receives false from onError, for HTTP error responses, and
     * true from onFailure, for I/O failures.
     */
    private static void initAndSyncRobert() {
        Robert.initialize(sAppContext, null, GsonBodyConverter.DEFAULT_INSTANCE(), true);
        Robert.getInstance().sync(new SyncCallback() {
            @Override
            public void onProgress(int processed, int total) {
                LOG.v();
            }

            @Override
            public void onSuccess(String hash, Response response, Request request) {
                LOG.d();
            }

            @Override
            public boolean onError(String hash, Response response, Request request) {
                LOG.w("tag: %s ; request: %s", hash, request.toString());
                return false;
            }

            @Override
            public boolean onFailure(String hash, Request request, IOException exception) {
                LOG.w(exception);
                return true;
            }
        });
    }

    /**
     * Complex map key serialization writes maps with non-primitive keys as arrays of key/value
     * pairs instead of using each key's toString.
     */
    public static Gson gson() {
        if (sGson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.enableComplexMapKeySerialization();
            sGson = builder.create();
        }
        return sGson;
    }

    /**
     * Needs sAppContext, so it works only after initialize.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sAppContext);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public static void savePreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void savePreference(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void savePreference(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public static void removePreference(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Each getter returns defaultValue when the key is absent. SharedPreferences throws
     * ClassCastException if the key holds a value of another type.
     */
    public static String getPreference(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static long getPreference(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static boolean getPreference(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * For OS name os and package p, this yields nx:application#os:p; URI.create throws
     * IllegalArgumentException if the result is not a valid URI.
     */
    public static URI getApplicationId() {
        return URI.create(String.format("%s:application#%s:%s",
                NXRN_TYPE,
                SystemUtils.getOsName(),
                sAppContext.getPackageName()));
    }

    /**
     * A stored id that is not a valid URI makes URI.create throw; an absent id yields
     * User.ANONYMOUS_ID.
     */
    public URI getUserId() {
        String userId = getPreference("userId", null);
        return (userId != null) ? URI.create(userId) : User.ANONYMOUS_ID;
    }

    public static String getTenant() {
        return getPreference("tenant", BuildConfig.DEFAULT_TENANT);
    }

    protected static void setTenant(String tenant) {
        savePreference("tenant", tenant);
    }

    protected static void clearTenant() {
        removePreference("tenant");
    }

    public enum IrrelevantType {
        INSTANCE
    }

    /**
     * Called when a response succeeds but carries no data; the subscriber gets an
     * OpenBleamServicesException.
     */
    public void onResponseSuccessDataError(final SingleEmitter<?> subscriberContext) {
        Throwable throwable = new OpenBleamServicesException("Response mutation data is null");
        subscriberContext.onError(throwable);
    }

    private static void saveServerEndpoint(String endpoint) {
        savePreference("serverUrl", endpoint);
    }

    /**
     * Null until fetchServerEndpoint has stored an endpoint.
     */
    public static String getServerEndpoint() {
        return getPreference("serverUrl", null);
    }


    /**
     * Checks only whether an "accessToken" preference exists, not its content.
     */
    public static boolean isUserAuthenticated() {
        return getPreference("accessToken",null) != null;
    }

    // Compares both hosts without their first label (the tenant sub-domain)
    public static boolean isSameEnvServer(String urlString) {
        try {
            String serverUrl = OpenBleamServices.getServerEndpoint();
            if (urlString != null && serverUrl != null) {
                Uri url1 = Uri.parse(urlString);
                Uri url2 = Uri.parse(serverUrl);
                if (url1.getHost() != null && url2.getHost() != null) {
                    return url1.getHost().split("\\.", 2)[1].equals(url2.getHost().split("\\.", 2)[1]);
                }
            }
        } catch (Exception e) {
            LOG.w(e);
        }
        return false;
    }
}

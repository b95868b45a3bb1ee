/*
 * Sends one configured HTTP request, stores the Gson-parsed body in the engine context under
 * "response", and then advances the engine. resume() does this work only once per instance. With
 * the SIMPLE strategy, the last successful body is saved under files/rest-requester, named by the
 * unique id. If that saved body parses to a non-null value, it goes into the context and next() is
 * called at once; the background request then only refreshes the saved file. Otherwise the
 * Requester thread sets response and error_code and calls next() itself, even when the request
 * fails.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class RestRequesterInstance extends TaskInstance<RestRequesterConfiguration> {
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();
    /**
     * Parsing into Object turns JSON objects into maps, arrays into lists and numbers into
     * Doubles, so context consumers see those types.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final View view;
    private final RestRequesterBindings bindings;

    /**
     * Guards resume() so that returning to this task neither resends the request nor calls next()
     * a second time.
     */
    private boolean alreadyLaunched = false;

    public RestRequesterInstance(final WillowEngine engine, final Context androidContext, final RestRequesterConfiguration configuration) {
        super(engine, androidContext, configuration);

        bindings = configuration.getBindings();

        view = LayoutInflater.from(androidContext).inflate(R.layout.task_rest_requester, null);
        final TextView progressText = view.findViewById(R.id.trr_text);
        // The progress text is evaluated once, at construction, and is not refreshed later.
        progressText.setText(engine.evaluateAsString(bindings.getProgressText()));
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void resume() {
        if (alreadyLaunched) {
            return;
        }

        alreadyLaunched = true;
        // The code of an earlier run, copied along with the context, is not this run's.
        engine.removeFromContext("error_code");

        // Decides whether the cache path or the Requester thread calls next(), so each launch
        // advances the engine only once.
        boolean nextAfterDownload = true;

        if (bindings.getCachingStartegy() == CachingStartegy.SIMPLE) {
            final File cacheDirectory = new File(androidContext.getFilesDir(), "rest-requester");
            cacheDirectory.mkdirs();
            final File cacheFile = new File(cacheDirectory, bindings.getUniqueId());
            Object responseFromCache = null;

            // A read or parse failure, or content that parses to null, leaves responseFromCache
            // null, which counts as a cache miss.
            if (cacheFile.isFile()) {
                try (final FileInputStream fis = new FileInputStream(cacheFile)) {
                    final StringWriter writer = new StringWriter();
                    IOUtils.copy(fis, writer);
                    try {
                        responseFromCache = GSON.fromJson(writer.toString(), Object.class);
                    } catch (final Exception e) {
                    }
                } catch (IOException ignored) {
                }
            }

            if (responseFromCache != null) {
                // On a cache hit the context gets the saved body now, and the request started
                // below only rewrites the cache file; its result never reaches the context.
                nextAfterDownload = false;
                engine.addToContext("response", responseFromCache);
                engine.next();
            }
        }

        // The endpoint is evaluated here on the calling thread, while header keys and values are
        // evaluated later on the Requester thread.
        new Requester(nextAfterDownload, bindings.getMethod(), engine.evaluateAsString(bindings.getEndpoint()),
                bindings.getHeaders(), bindings.getCachingStartegy(), bindings.getUniqueId()).start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Only non-2xx codes set error_code; resume() cleared any earlier value.
     */
    private void addErrorToContext(final Response response) {
        if (!response.isSuccessful()) {
            engine.addToContext("error_code", response.code());
        }
    }

    private class Requester extends Thread {
        private final boolean nextAfterDownload;
        private final Method method;
        private final String endpoint;
        private final List<Header> headers;
        private final CachingStartegy cachingStartegy;
        private final String uniqueId;

        private Requester(final boolean nextAfterDownload, final Method method, final String endpoint,
                          final List<Header> headers, final CachingStartegy cachingStartegy, final String uniqueId) {
            this.nextAfterDownload = nextAfterDownload;
            this.method = method;
            this.endpoint = endpoint;
            this.headers = headers;
            this.cachingStartegy = cachingStartegy;
            this.uniqueId = uniqueId;
        }

        @Override
        public void run() {
            // The configured method; those that need a body send an empty one.
            final Request.Builder requestBuilder = new Request.Builder().url(endpoint).method(method.name(),
                    method == Method.POST || method == Method.PUT || method == Method.PATCH ? RequestBody.create(new byte[0]) : null);

            // A null header list adds no headers; addHeader keeps duplicate keys rather than
            // replacing them.
            if (headers != null) {
                for (final Header header : headers) {
                    requestBuilder.addHeader(engine.evaluateAsString(header.getKey()), engine.evaluateAsString(header.getValue()));
                }
            }

            final Request request = requestBuilder.build();
            final OkHttpClient client = new OkHttpClient();

            try (final Response response = client.newCall(request).execute()) {
                // The whole body is read as a string first, so the same text can be both parsed
                // and written to the cache; a malformed body throws JsonParseException, which is
                // handled below.
                final String rawResponse = response.body().string();
                final Object parsedResponse = GSON.fromJson(rawResponse, Object.class);

                // Only 2xx bodies are cached, so an error response never replaces a good saved
                // copy; a failed write is only logged and does not stop the task.
                if (cachingStartegy == CachingStartegy.SIMPLE && response.isSuccessful()) {
                    final File cacheDirectory = new File(androidContext.getFilesDir(), "rest-requester");
                    cacheDirectory.mkdirs();
                    final File cacheFile = new File(cacheDirectory, uniqueId);

                    try (final FileOutputStream fos = new FileOutputStream(cacheFile)) {
                        IOUtils.copy(new StringReader(rawResponse), fos);
                    } catch (final IOException e) {
                        Log.w("willow", e.getMessage(), e);
                    }
                }

                // Error bodies still reach the context. For example, a 404 whose body is
                // {"msg":"x"} yields error_code 404 and a response map holding msg.
                if (nextAfterDownload) {
                    addErrorToContext(response);
                    engine.addToContext("response", parsedResponse);
                }
            } catch (final IOException | JsonParseException e) {
                // After an exception, neither response nor error_code is added for this run, but
                // the finally block still advances the engine.
                Log.e("willow", e.toString(), e);
            } finally {
                // Move on whether the request succeeded or not
                if (nextAfterDownload) {
                    engine.next();
                }
            }
        }
    }
}

/*
 * Sends a GraphQL POST request on a background thread and stores the outcome in the engine context
 * for later steps. The constructor shows an evaluated progress text, resets "success" and
 * "error_code", then starts a Requester that builds the JSON body, calls the endpoint with OkHttp
 * and parses the reply. The result of the call is reported in "problem" as NETWORK, NONE, CUSTOM
 * or UNKNOWN, followed by engine.next() on the worker thread rather than the UI thread.
 */
package com.jalrilio.openbleam.willow.tasks.GraphQlRequester;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GraphQlRequesterInstance extends TaskInstance<GraphQlRequesterConfiguration> {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final View view;

    public GraphQlRequesterInstance(final WillowEngine engine,
                                final Context androidContext,
                                final GraphQlRequesterConfiguration configuration) {
        super(engine, androidContext, configuration);
        view = LayoutInflater.from(androidContext).inflate(R.layout.task_graphql_requester, null);
        TextView txtProgress = view.findViewById(R.id.tgr_txt_progress);
        txtProgress.setText(engine.evaluateAsString(configuration.getProgressText()));

        engine.addToContext("success", false);
        // The code of an earlier run, copied along with the context, is not this run's.
        engine.removeFromContext("error_code");

        (new Requester(configuration)).start();
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    /**
     * Pulls an error code from the first GraphQL error: errors[0].extensions.type is split on "#"
     * and the second piece is stored, so "x#42" gives "42". A non-list value, an empty list, a
     * type without "#" or a null type throws and is only logged, leaving "error_code" unset.
     */
    private void addErrorToContext(Object errObj) {
        if (errObj != null) {
            try {
                ArrayList errObjList = (ArrayList) errObj;
                LinkedTreeMap errMap = (LinkedTreeMap) errObjList.get(0);
                LinkedTreeMap extensionMap = (LinkedTreeMap) errMap.get("extensions");
                if (extensionMap != null) {
                    String type = (String) extensionMap.get("type");
                    String errorCode = type.split("#")[1];
                    engine.addToContext("error_code", errorCode);
                }
            } catch (Exception e) {
                Log.e("willow", e.toString(), e);
            }
        }
    }

    /**
     * Endpoint, query and authentication are evaluated in the constructor, on the thread that
     * creates the task. Variable values and the success rule are evaluated later, inside run().
     */
    private class Requester extends Thread {

        private final String url;
        private final String query;
        private final List<Variable> variables;
        private final String authentication;
        /**
         * The rule is kept unevaluated so that it runs after "data" and "errors" are in the
         * context and can test them.
         */
        private final String successRule;

        private Requester(final GraphQlRequesterConfiguration configuration) {
            super();
            url = engine.evaluateAsString(configuration.getEndpoint());
            query = engine.evaluateAsString(configuration.getRequest());
            variables = configuration.getVariables();
            authentication = engine.evaluateAsString(configuration.getAuthentication());
            successRule = configuration.getSuccessRule();
        }

        @Override
        public void run() {
            Map bodyList = new HashMap();
            bodyList.put("query", query);
            if (variables != null) {
                Map variableMap = new HashMap();
                for (Variable variable : variables) {
                    // String values are treated as expressions to evaluate, so a literal string
                    // has to be written as an expression. Numbers, booleans and other values go
                    // into the body unchanged.
                    if (variable.getValue() instanceof String) {
                        variableMap.put(variable.getName(), engine.evaluate((String) variable.getValue()));
                    } else {
                        variableMap.put(variable.getName(), variable.getValue());
                    }
                }
                bodyList.put("variables", variableMap);
            }

            RequestBody body = RequestBody.create(JSON_TYPE, GSON.toJson(bodyList));
            Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
            // A null, empty or whitespace-only value sends no Authorization header at all.
            if (authentication != null && authentication.trim().length() > 0) {
                requestBuilder.header("Authorization", authentication);
            }
            Request request = requestBuilder.build();

            Response response;
            try {
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(request).execute();
            } catch (IOException e) {
                // Network not available
                engine.addToContext("problem", "NETWORK");
                engine.next();
                return;
            }

            String strResponse;
            try {
                // A failure to read the body also counts as a network problem, and "success" stays
                // false from the constructor.
                strResponse = response.body().string();
            } catch (Exception e) {
                engine.addToContext("problem", "NETWORK");
                engine.next();
                return;
            }

            try {
                Log.i("willow", strResponse);
                Type respType = new TypeToken<Map<String, Object>>(){}.getType();
                // A body that is not a JSON object fails here or at toString below and ends in the
                // catch as UNKNOWN.
                Map respMap = GSON.fromJson(strResponse, respType);
                Log.i("willow", respMap.toString());
                engine.addToContext("data", respMap.get("data"));
                engine.addToContext("errors", respMap.get("errors"));
                addErrorToContext(respMap.get("errors"));
                // Without a success rule, any parsed reply counts as success, whatever its HTTP
                // status or "errors" content.
                boolean success = true;
                if (successRule != null) {
                    success = engine.evaluateAsBoolean(successRule);
                }
                engine.addToContext("success", success);
                if (success) {
                    engine.addToContext("problem", "NONE");
                } else {
                    engine.addToContext("problem", "CUSTOM");
                }

            } catch (Exception e) {
                Log.e("willow", e.toString(), e);
                engine.addToContext("problem", "UNKNOWN");
            } finally {
                engine.next();
            }
        }
    }
}

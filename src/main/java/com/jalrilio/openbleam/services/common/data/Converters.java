package com.jalrilio.openbleam.services.common.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalrilio.openbleam.services.common.data.model.Role;
import com.jalrilio.openbleam.services.common.data.model.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * How AppDatabase stores the values SQLite has no type for. Dates are ISO 8601 UTC text, so their
 * text order is their time order; collections are JSON. Null stays null both ways.
 */
public final class Converters {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    // Workspaces key the user's workspace roles: they are written as JSON objects, not as text.
    private static final Gson GSON = new GsonBuilder().enableComplexMapKeySerialization().create();

    private Converters() {
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static String dateToTimestamp(Date date) {
        return date == null ? null : dateFormat().format(date);
    }

    /**
     * Null for text that is not a date written by dateToTimestamp.
     */
    public static Date fromTimestamp(String value) {
        try {
            return value == null ? null : dateFormat().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String fromURIToString(URI uri) {
        return uri == null ? null : uri.toString();
    }

    public static URI fromStringToURI(String value) {
        return value == null ? null : URI.create(value);
    }

    public static String fromMapOfStringStringToString(Map<String, String> map) {
        return map == null ? null : GSON.toJson(map);
    }

    public static Map<String, String> fromStringToMapOfStringString(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<Map<String, String>>() {}.getType());
    }

    public static String fromMapOfStringObjectToString(Map<String, Object> map) {
        return map == null ? null : GSON.toJson(map);
    }

    /**
     * Numbers come back as Double, lists as List and objects as Map.
     */
    public static Map<String, Object> fromStringToMapOfStringObject(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<Map<String, Object>>() {}.getType());
    }

    public static String fromListOfStringToString(List<String> list) {
        return list == null ? null : GSON.toJson(list);
    }

    public static List<String> fromStringToListOfString(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<List<String>>() {}.getType());
    }

    public static String fromListOfRoleToString(List<Role> roles) {
        return roles == null ? null : GSON.toJson(roles);
    }

    public static List<Role> fromStringToListOfRole(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<List<Role>>() {}.getType());
    }

    public static String fromMapOfWorkspaceRolesToString(Map<Workspace, List<Role>> workspaceRoles) {
        return workspaceRoles == null ? null : GSON.toJson(workspaceRoles, new TypeToken<Map<Workspace, List<Role>>>() {}.getType());
    }

    public static Map<Workspace, List<Role>> fromStringToMapOfWorkspaceRoles(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<Map<Workspace, List<Role>>>() {}.getType());
    }

    public static String fromJSONObjectToString(JSONObject jsonObject) {
        return jsonObject == null ? null : jsonObject.toString();
    }

    /**
     * Null for text that is not a JSON object.
     */
    public static JSONObject fromStringToJSONObject(String value) {
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}

package com.jalrilio.openbleam.features.utils

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Stores objects in shared preferences as their Gson JSON.
 */
class SharedPreferencesUtils(private val sharedPreferences: SharedPreferences) {

    /**
     * Null when nothing is stored under key.
     */
    fun <T> getObject(key: String, type: Class<T>): T? =
        sharedPreferences.getString(key, null)?.let { Gson().fromJson(it, type) }

    fun putObject(key: String, value: Any) {
        sharedPreferences.edit().putString(key, Gson().toJson(value)).apply()
    }
}

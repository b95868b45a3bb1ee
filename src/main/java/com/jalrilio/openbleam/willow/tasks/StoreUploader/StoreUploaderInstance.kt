/*
 * Runs the store upload task. On construction it inflates the progress layout, sets success to
 * false in the engine context and sends the upload immediately. The request is a multipart POST to
 * apiRoot/store/graphql, with the storeResource mutation in the graphql part, the decoded Base64
 * bytes in the file part and a bearer header from the context. The OkHttp callback writes data,
 * errors and success back into the context and calls engine.next() on every path, so the flow goes
 * on after a failure, a non-JSON reply or a success.
 */
package com.jalrilio.openbleam.willow.tasks.StoreUploader

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.jalrilio.openbleam.willow.R
import com.jalrilio.openbleam.willow.WillowEngine
import com.jalrilio.openbleam.willow.tasks.TaskInstance

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class StoreUploaderInstance(engine: WillowEngine?, androidContext: Context, configuration: StoreUploaderConfiguration?): TaskInstance<StoreUploaderConfiguration>(engine, androidContext, configuration) {
    private lateinit var view: View

    init {
        this.view = LayoutInflater.from(androidContext).inflate(R.layout.task_graphql_requester,null)

        view.findViewById<TextView>(R.id.tgr_txt_progress).text = engine?.evaluateAsString(configuration?.progressText)

        // Set before sending so that success reads false until the callback replaces it.
        engine?.addToContext("success", false)

        // Called last, after view is assigned. The request is asynchronous, so the constructor
        // returns before any reply arrives.
        uploadToStore()
    }


    override fun getAndroidView(): View {
        return view
    }

    private fun uploadToStore() {
        val currentContext = engine.currentContext

        val apiRoot = currentContext.get("apiRoot")
        val bearer = currentContext.get("bearer")

        val url = "$apiRoot/store/graphql"
        val authorizationValue = "Bearer $bearer"

        val successRule = configuration.successRule

        val bucketId = engine.evaluateAsString(configuration.bucketId)
        val resourceName = engine?.evaluateAsString(configuration?.resourceName)
        val overwrite = engine.evaluateAsBoolean(configuration.overwrite)
        val base64StringFile = engine?.evaluateScript(configuration?.base64StringContent) as String

        val contentType = engine.evaluateAsString(configuration?.contentType)

        val mediaType = contentType ?: "charset=utf-8"

        val graphQlQuery = "{ " +
            "\"query\": " +
            "\"mutation { " +
                "storeResource(input: { " +
                    "bucketId: \\\"$bucketId\\\" " +
                    "partName: \\\"file\\\" " +
                    "detectMediaType: true " +
                    "overwrite: $overwrite " +
                "}) { " +
                    "resource { " +
                        "name " +
                    "} " +
                "} " +
            "}\" " +
        "}"

        Log.d("willow", graphQlQuery)

        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        body.addFormDataPart("graphql", graphQlQuery)
        // toMediaTypeOrNull returns null for a string without a type/subtype, such as the
        // charset=utf-8 fallback, and the part is then sent without a content type.
        body.addFormDataPart("file", resourceName, RequestBody.create(mediaType.toMediaTypeOrNull(), Base64.decode(base64StringFile, Base64.DEFAULT)))

        val request = Request.Builder().url(url).post(body.build())

        if (authorizationValue.trim().isNotEmpty()) {
            request.header("Authorization", authorizationValue)
        }

        val call = httpClient.newCall(request.build())

        // OkHttp runs these callbacks on its own background thread, not on the UI thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("willow", e.toString(), e)
                engine.addToContext("success",false)
                engine.next()
            }

            override fun onResponse(call: Call, response: Response) {
                // The !! throws when the response has no body; string() reads the body fully and
                // closes it.
                val responseText = response.body!!.string()
                Log.i("willow", responseText)

                // A reply that is not JSON sets success to false and moves the flow on without
                // storing data or errors.
                val responseJsonObject = try {
                    Gson().fromJson<Map<String, Any>>(responseText)
                } catch (e: JsonParseException) {
                    Log.e("willow", e.toString(), e)
                    engine.addToContext("success", false)
                    engine.next()
                    return
                }
                Log.i("willow", responseJsonObject.toString())

                val gRProduct = responseJsonObject

                engine.addToContext("data", gRProduct[KEY_CONTEXT_DATA])
                engine.addToContext("errors", gRProduct[KEY_CONTEXT_ERRORS])

                // The rule is evaluated after data and errors are in the context, so it can refer
                // to them, and it counts as met only when it yields true. For example, a 200 reply
                // with a rule that yields null gives false.
                val success = successRule?.let { engine.evaluateAsBoolean(it) == true } ?: response.isSuccessful
                engine.addToContext("success", success)

                engine.next()
            }
        })
    }

    companion object {
        /**
         * Shared by all instances, so every upload reuses the same client.
         */
        private val httpClient = OkHttpClient()

        const val KEY_CONTEXT_SUCCESS = "success"

        const val KEY_CONTEXT_DATA = "data"
        const val KEY_CONTEXT_ERRORS = "errors"

        // Parses JSON while keeping the full generic type of T
        inline fun <reified T> Gson.fromJson(json: String) = this.fromJson<T>(json, object: TypeToken<T>() {}.type)
    }
}

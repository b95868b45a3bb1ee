/*
 * Holds the settings of the store upload task, each one exposed to the task editor through a
 * WillowProperty annotation. Most values are expressions that StoreUploaderInstance gives to the
 * engine for evaluation when the task starts, so they can depend on the current context. Their
 * results fill the GraphQL storeResource mutation and the multipart file part of the upload.
 */
package com.jalrilio.openbleam.willow.tasks.StoreUploader

import com.jalrilio.openbleam.willow.annotations.Type
import com.jalrilio.openbleam.willow.annotations.WillowProperty
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration

class StoreUploaderConfiguration(
    progressText: String? = null,
    successRule: String? = null,
    bucketId: String? = null,
    resourceName: String? = null,
    overwrite: Boolean? = false,
    base64StringContent: String? = null,
    filePath: String? = null,
    contentType: String? = null
) : TaskConfiguration() {
    /**
     * Evaluated as a string once, when the instance is built, and shown in the progress TextView.
     */
    @WillowProperty(description="Text which is displayed when the request is in progress",optional=true, prettyName = "Progress text",type = Type.SMART_TEXT)
    var progressText: String? = progressText

    /**
     * Read only after a response arrives. If there is no rule, a response that parses counts as
     * success when its HTTP status is a success.
     */
    @WillowProperty(description = "Extra rule that must be checked to consider the request as a success. The condition may use the potential result of the request itself (being careful that object attributes may be undefined). The complete success of the request depends on the HTTP request being a success by itself and on this potential rule(s).", optional = true, prettyName = "Rule of success", type = Type.SMART_BOOLEAN)
    var successRule: String? = successRule

    /**
     * Its evaluated result is placed as a quoted string literal in the storeResource mutation.
     */
    @WillowProperty(description = "The identifier of the bucket in which the resource shall be stored", prettyName = "Bucket Id", type = Type.SMART_TEXT)
    var bucketId: String? = bucketId

    /**
     * Sent as the filename of the multipart part named file, not inside the mutation.
     */
    @WillowProperty(prettyName = "The name of the resource", type = Type.SMART_TEXT)
    var resourceName: String? = resourceName

    /**
     * Evaluated as a boolean and written unquoted into the mutation, so a null result appears
     * there as the word null.
     */
    @WillowProperty(description = "Tell whether to overwrite an existing resource. false by default.", prettyName = "Overwrite existing resource", type = Type.BOOLEAN)
    var overwrite: Boolean? = overwrite

    /**
     * Evaluated as a script whose result is cast to String, so any other result type throws, then
     * Base64-decoded with default flags into the uploaded bytes.
     */
    @WillowProperty(description = "The Base64 String content to upload", prettyName = "Base64 String content", type = Type.SMART_TEXT)
    var base64StringContent: String? = base64StringContent

    @WillowProperty(description = "The local file path to upload", prettyName = "File path", type = Type.SMART_TEXT)
    var filePath: String? = filePath

    /**
     * When its evaluated value is null, the media type string falls back to charset=utf-8.
     */
    @WillowProperty(optional = true, prettyName = "Content-type", type = Type.SMART_TEXT)
    var contentType: String? = contentType
}

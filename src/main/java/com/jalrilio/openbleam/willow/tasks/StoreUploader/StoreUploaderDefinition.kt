/*
 * Declares the store upload task, tying its id to StoreUploaderConfiguration for its settings and
 * to StoreUploaderInstance for its behaviour.
 */
package com.jalrilio.openbleam.willow.tasks.StoreUploader

import android.content.Context

import com.jalrilio.openbleam.willow.WillowEngine
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration
import com.jalrilio.openbleam.willow.tasks.TaskDefinition
import com.jalrilio.openbleam.willow.tasks.TaskInstance

@WillowTaskDefinition(id = "common.StoreUploader", prettyName = "Store Uploader", configurationClass = StoreUploaderConfiguration::class, description = "Upload a file to the OpenBleam Store μservice via a Base64 string content or via a local file (TODO)")
class StoreUploaderDefinition : TaskDefinition() {
    /**
     * The cast expects the configuration class named in the annotation. Building the instance
     * starts the upload at once, because its init sends the request.
     */
    override fun getView(engine: WillowEngine?, androidContext: Context, configuration: TaskConfiguration): TaskInstance<*> {
        return StoreUploaderInstance(engine, androidContext, configuration as StoreUploaderConfiguration)
    }
}

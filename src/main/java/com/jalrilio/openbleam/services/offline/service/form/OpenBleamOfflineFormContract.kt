/*
 * Declares the offline form operations: asset files by id, form data by id, by thing or by an
 * optional creation-date range, creating form data from component inputs, and listing or resolving
 * form templates. Each result is an RxJava Single.
 */
package com.jalrilio.openbleam.services.offline.service.form

import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput

import io.reactivex.Single

import java.io.File
import java.net.URI
import java.util.Date

interface OpenBleamOfflineFormContract {
    fun getFormDataAsset(id: String): Single<File>
    fun getFormData(id: URI): Single<FormData>
    fun getFormDataByThing(thingId: URI): Single<List<FormData>>
    /**
     * Either bound may be null, and with both null every entry is returned.
     */
    fun getFormDatas(byCreationDateLT: Date?, byCreationDateGTE: Date?): Single<List<FormData>>
    fun createFormData(
        formTemplateId: URI,
        thingId: URI,
        componentsData: List<ComponentDataInput<*>>
    ): Single<FormData>

    fun getFormTemplates(workspaceId: URI): Single<List<FormTemplate>>
    fun resolvedFormTemplate(templateId: URI, thingId: URI): Single<FormTemplate>
}

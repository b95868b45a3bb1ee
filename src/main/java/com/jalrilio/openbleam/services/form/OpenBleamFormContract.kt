/*
 * Declares the form operations as RxJava Singles. The template and form data calls take a tenant;
 * the draft calls take none and work on a template and thing pair.
 */
package com.jalrilio.openbleam.services.form

import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.form.data.response.GetAllFormDataResponse
import io.reactivex.Single
import java.net.URI

/**
 * The forms of the "forest" service: templates resolved for a thing, submitted form data and drafts.
 */
interface OpenBleamFormContract {
    fun resolvedFormTemplate(tenant: String?, templateId: URI, thingId: URI): Single<FormTemplate>
    /**
     * Each ComponentDataInput carries a component name and its value. The offline sync calls this
     * with a null tenant.
     */
    fun createFormData(tenant: String?, formTemplateId: URI, thingId: URI, componentsData: List<ComponentDataInput<*>>): Single<Any>
    fun getAllFormTemplates(tenant: String?): Single<List<FormTemplate>>
    fun getAllFormData(tenant: String?, query: FormDataQuery): Single<GetAllFormDataResponse>
    fun getFormData(tenant: String?, formDataId: URI, reportName: String): Single<FormData>
    fun storeFormTemplateAsDraft(formTemplate: FormTemplate, thingId: URI, componentsData: List<ComponentDataInput<*>>): Single<Any>
    /**
     * A draft is looked up by the template and the thing it was stored for.
     */
    fun getFormTemplateDraft(formTemplateId: URI, thingId: URI): Single<FormTemplateDraft>
    fun removeFormTemplateDraft(formTemplateDraft: FormTemplateDraft): Single<Any>
}

/*
 * Extends the paginated list contract so the presenter can also open a form template, given a
 * context and the template's id.
 */
package com.jalrilio.openbleam.forest.template

import android.content.Context
import com.jalrilio.openbleam.features.list.PaginatedListContract
import java.net.URI

interface FormTemplateListContract : PaginatedListContract {
    interface View<T> : PaginatedListContract.View<T>

    interface Presenter<T> : PaginatedListContract.Presenter<T> {
        fun onItemClick(context: Context, templateId: URI)
    }
}

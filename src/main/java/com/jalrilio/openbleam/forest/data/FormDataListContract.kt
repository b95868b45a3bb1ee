/*
 * Ties the form-data list screen to the generic paginated list contract, adding only a presenter
 * callback for a tapped form record.
 */
package com.jalrilio.openbleam.forest.data

import android.content.Context
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.services.common.data.model.form.FormData

interface FormDataListContract : PaginatedListContract {
    interface View<T> : PaginatedListContract.View<T>
    interface Presenter<T> : PaginatedListContract.Presenter<T> {
        fun onItemClick(context: Context, formData: FormData)
    }
}

/*
 * Top-level helpers used while building forms. lineSeparatorView makes the thin divider placed
 * after each component. getComponentByName maps a FormComponentType to a newly created component
 * view, falling back to a text view for types it does not handle.
 */
@file:JvmName("BaseForestKt")

package com.jalrilio.openbleam.forest

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.jalrilio.openbleam.forest.components.BaseComponentView
import com.jalrilio.openbleam.forest.components.DividerComponentView
import com.jalrilio.openbleam.forest.components.ImageComponentView
import com.jalrilio.openbleam.forest.components.TextComponentView
import com.jalrilio.openbleam.forest.components.editable.BarcodeComponentView
import com.jalrilio.openbleam.forest.components.editable.CheckboxComponentView
import com.jalrilio.openbleam.forest.components.editable.DatePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.ImagePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.InputNumericComponentView
import com.jalrilio.openbleam.forest.components.editable.InputTextComponentView
import com.jalrilio.openbleam.forest.components.editable.SelectPickerComponentView
import com.jalrilio.openbleam.forest.components.editable.SignatureComponentView
import com.jalrilio.openbleam.services.common.data.model.form.component.FormComponentType

/**
 * Return a horizontal line view
 */
fun lineSeparatorView(context: Context): View {
    val view = View(context)
    // The width fills the parent, and the height is 1 raw pixel, not scaled by screen density.
    view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
    view.setBackgroundColor(context.resources.getColor(R.color.lineSeparator))
    return view
}

/**
 * Return the BaseComponentView instance which depends the FormComponentType.
 * Types without an implementation fall back to a TextComponentView.
 */
fun getComponentByName(context: Context, componentName: FormComponentType): BaseComponentView? {
    // Every branch constructs a new view, so the result is never null despite the nullable return
    // type; types without their own case fall through to else.
    return when (componentName) {
        FormComponentType.CHECKBOX -> CheckboxComponentView(context)
        FormComponentType.DATE_PICKER -> DatePickerComponentView(context)
        FormComponentType.DIVIDER -> DividerComponentView(context)

        FormComponentType.IMAGE -> ImageComponentView(context)
        FormComponentType.IMAGE_PICKER -> ImagePickerComponentView(context)
        FormComponentType.INPUT_NUMERIC -> InputNumericComponentView(context)
        FormComponentType.INPUT_TEXT -> InputTextComponentView(context)

        FormComponentType.SELECT_PICKER -> SelectPickerComponentView(context)
        FormComponentType.TEXT -> TextComponentView(context)
        FormComponentType.SIGNATURE -> SignatureComponentView(context)
        FormComponentType.BARCODE -> BarcodeComponentView(context)

        else -> {
            // Unhandled types are logged and rendered as a TextComponentView, so building the form
            // can continue.
            BaseForestActivity.LOG.w("Component %s not implemented", componentName.name)
            TextComponentView(context)
        }
    }
}

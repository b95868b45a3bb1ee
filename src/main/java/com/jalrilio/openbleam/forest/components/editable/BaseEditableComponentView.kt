/*
 * Base class for form components whose subclasses must supply checkDataValidation, which returns a
 * nullable string.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import com.jalrilio.openbleam.forest.components.BaseComponentView

abstract class BaseEditableComponentView : BaseComponentView {

    abstract fun checkDataValidation() : String?

    constructor(context: Context) : super(context)
}

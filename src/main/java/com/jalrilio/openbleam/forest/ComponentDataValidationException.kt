package com.jalrilio.openbleam.forest

import com.jalrilio.openbleam.forest.components.BaseComponentView

/**
 * A component whose value its own validation refuses.
 */
class ComponentDataValidationException(message: String, component: BaseComponentView) : BaseComponentException(message, component)

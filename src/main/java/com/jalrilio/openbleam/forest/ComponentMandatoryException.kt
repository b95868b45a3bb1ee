package com.jalrilio.openbleam.forest

import com.jalrilio.openbleam.forest.components.BaseComponentView

/**
 * A mandatory component left empty.
 */
class ComponentMandatoryException(message: String, component: BaseComponentView) : BaseComponentException(message, component)

/*
 * Abstract exception that carries a message together with the form component view it concerns.
 */
package com.jalrilio.openbleam.forest

import com.jalrilio.openbleam.forest.components.BaseComponentView

abstract class BaseComponentException(override val message: String, val component: BaseComponentView) : Exception(message)

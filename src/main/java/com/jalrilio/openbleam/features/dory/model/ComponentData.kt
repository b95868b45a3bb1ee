/*
 * One form component value: a name plus nullable slots for string, decimal, integer, boolean or
 * string-array content.
 */
package com.jalrilio.openbleam.features.dory.model

import java.math.BigDecimal

data class ComponentData(
    val name: String? = null,
    val stringValue: String? = null,
    val floatValue: BigDecimal? = null,
    val intValue: Int? = null,
    val boolValue: Boolean? = null,
    val stringArrayValue: Array<String>? = null
)

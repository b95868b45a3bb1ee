package com.jalrilio.openbleam.services.common.utils

/**
 * The Double written with the same decimal digits as this Float (1.1f gives 1.1, not
 * 1.100000023841858).
 */
fun Float.toExactDouble(): Double = toString().toDouble()

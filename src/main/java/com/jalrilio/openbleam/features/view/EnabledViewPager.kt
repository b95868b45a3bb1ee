package com.jalrilio.openbleam.features.view

/**
 * Turns the main pager's swipe back on.
 */
class EnabledViewPager

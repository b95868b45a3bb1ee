package com.jalrilio.openbleam.features.view

/**
 * Turns the main pager's swipe off, while a page needs the horizontal gestures.
 */
class DisabledViewPager

/*
 * Carries no data; publishing it on the RxBus signals a back press.
 */
package com.drarivex.id.android.user.nav

class OnBackPressedEvent

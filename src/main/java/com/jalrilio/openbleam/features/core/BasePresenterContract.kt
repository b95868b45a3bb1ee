package com.jalrilio.openbleam.features.core

import android.content.Context

/**
 * A presenter is started with its screen's context and destroyed with the screen.
 */
interface BasePresenterContract {

    fun start(context: Context)

    fun onDestroy()
}

package com.drarivex.id.android.user.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The intent a [startActivity] block fills in, named intent in the block.
 */
class IntentScope(val intent: Intent)

/**
 * Starts the activity T with an intent the block may add flags or extras to.
 */
inline fun <reified T : Activity> Context.startActivity(block: IntentScope.() -> Unit) {
    startActivity(IntentScope(Intent(this, T::class.java)).apply(block).intent)
}

/*
 * Base for action handlers that open a URI in another activity through an ACTION_VIEW intent
 * started from the held activity.
 */
package com.jalrilio.openbleam.features.scanner

import android.content.ComponentName
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.mdk.action.ActionHandler
import com.jalrilio.mdk.adele.Adele

abstract class OpenBleamActionHandler protected constructor(protected val mActivity: AppCompatActivity) : ActionHandler {

    protected abstract fun isModuleAuthority(uri: Uri?): Boolean

    protected fun getIntentForUri(data: Uri): Intent {
        LOG.d()
        return Intent(Intent.ACTION_VIEW).setData(data)
    }

    protected fun openUriToUserViaIntent(data: Uri, componentName: ComponentName?) {
        LOG.d()
        val intent = getIntentForUri(data)
        // A null component leaves the target to the system's intent resolution; a non-null one
        // pins it.
        if (componentName != null)
            intent.component = componentName
        // Assigning flags replaces any set before, leaving only NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mActivity.startActivity(intent)
    }

    companion object {
        private val LOG = Adele.getLogger(this.javaClass.name)
    }
}

/*
 * Declares the contract between the thing detail screen and its presenter. The view side exposes
 * setters for layout states, field values and control visibility. The presenter side receives the
 * user's actions and loads the thing's detail.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.app.Activity
import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView
import com.jalrilio.openbleam.services.common.data.model.Thing

interface ThingDetailContract {

    /**
     * Implemented by the screen. Setters that take a label receive the caption text along with the
     * value to display.
     */
    interface View : BaseView<Presenter> {

        fun setMainLayoutEmpty(visible: Boolean)
        fun setMainLayoutSuccess(visible: Boolean)
        fun setButtonUnpairVisibility(visible: Boolean)
        fun setThingName(label: String, name: String)
        fun setImage(label: String, imageUrl: String?)
        fun setUniqueId(label: String, value: String?)
        fun setModulesVisibility(modules: String?)
        fun setAttributes(thing: Thing, att: Map<String, String>)
        fun showPairButton()
        fun canEditModules(editable: Boolean, hasPrivilege: Boolean)
        fun closeView()
        fun close()
        fun canEditViaKeysSelection(editable: Boolean)
        fun menuEditActionVisibility(visible: Boolean)
        fun setLoadingIndicator(active: Boolean)
        fun showToast(msg: String, duration: Int)
    }

    /**
     * Edit calls take canEditViaKeysSelection as an argument, so the caller passes in the edit
     * permission instead of the presenter looking it up.
     */
    interface Presenter : BasePresenterContract {

        fun addAttribute()
        fun pair()
        fun unpair()
        fun launchThingsListActivity(key: String, value: String)
        fun isAttributeNavigable(attributeKey: String): Boolean
        fun editImage(parentActivity: Activity, canEditViaKeysSelection: Boolean)
        fun editUniqueId(canEditViaKeysSelection: Boolean)
        fun editThingName(currentName: String, canEditViaKeysSelection: Boolean)
        fun updateCover()
        fun fetchThingDetail(refreshOnlyImage: Boolean)
    }

    companion object
}

/*
 * Presenter for the thing detail screen. It loads one Thing, either from the offline store (by id,
 * or by matching mUbcode) or from the online service (by id and tenant), and keeps it in mThing.
 * It then pushes the thing's image, name, unique id, modules and filtered, ordered attributes to
 * the view. The constructor used decides how the thing is found, and the edit, pair, unpair and
 * navigation actions all read mThing, so they need a successful fetch first. Each fetch and pair
 * subscribes on the io scheduler, delivers on the main thread, adds its subscription to
 * mDisposable and publishes events on RxBus when it succeeds.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.offline.OnOfflineDataMutatedEvent
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.edition.AttributeEditionDialog
import com.jalrilio.openbleam.features.thing.detail.edition.ImageDialog
import com.jalrilio.openbleam.features.thing.detail.edition.ThingNameDialog
import com.jalrilio.openbleam.features.thing.detail.edition.UniqueIdDialog
import com.jalrilio.openbleam.features.thing.list.ThingListActivity
import com.jalrilio.openbleam.features.thing.list.filter.ThingAttributeFilter
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.OpenBleamUser
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.common.ext.addExtra
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.scan.event.DeleteScanEvent
import com.jalrilio.openbleam.services.thing.OpenBleamThing

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI

class ThingDetailPresenter : BasePresenter, ThingDetailContract.Presenter {

    private val mView: ThingDetailContract.View
    /**
     * Set only by checkEditableMode while the offline feature is off, so it stays false in offline
     * mode.
     */
    private var mHasPrivilege: Boolean = false
    /**
     * Read once in the constructor; when null, every privilege check in this class evaluates to
     * false.
     */
    private val mCurrentUser: OpenBleamUser?

    private lateinit var mUbcode: String

    /**
     * Set only by the full constructor; addAttribute and launchThingsListActivity read mTenant or
     * mThingId with no initialization check.
     */
    private lateinit var mTenant: String
    /**
     * Whether this is initialized decides, in fetchThingDetail, between fetching by id and
     * matching by mUbcode.
     */
    private lateinit var mThingId: String
    /**
     * Matched by substring: "name", "image" and "uniqueId" inside it decide which dedicated keys
     * filterAttributes drops.
     */
    private var mModules: String? = null
    /**
     * sortAttributes splits this on ",", while filterAttributes tests keys against it with
     * String.contains.
     */
    private var mAttributesDisplayed: String? = null
    private var mAttributesHidden: String? = null
    private var mAttributesNavigable: String? = null
    /**
     * A non-empty value makes the pair button appear, and pair() dereferences it with !!.
     */
    private var mUbcodeForPairing: String? = null

    /**
     * Only an explicit true grants editing; false and null do not.
     */
    private var mEditable: Boolean? = null

    /**
     * Assigned in the fetch success callbacks; until then the edit dialogs, pair and unpair throw
     * when they access it.
     */
    internal lateinit var mThing: Thing

    /* --------------------------------------------------
         * -- INIT
         * -------------------------------------------------- */

    constructor(view: ThingDetailContract.View) {
        mView = view
        // Registers this presenter with the view before any other call can reach it.
        mView.setPresenter(this)

        // Default for the shorter constructors; the full constructor overwrites it afterwards.
        mEditable = false

        val openBleamAuth = OpenBleamAuth.getInstance()
        mCurrentUser = openBleamAuth.getCurrentUser()
    }

    /**
     * Leaves mThingId uninitialized. Offline, the thing is then found by matching the ubcode;
     * online, fetchThingDetail skips the network and leaves the layout empty.
     */
    constructor(view: ThingDetailContract.View, ubcode: String) : this(view) {
        mUbcode = ubcode
    }

    constructor(
        view: ThingDetailContract.View,
        tenant: String,
        thingId: String,
        modules: String?,
        attributesDisplayed: String?,
        attributesHidden: String?,
        attributesNavigable: String?,
        editable: Boolean?,
        ubcodeForPairing: String?
    ) : this(view) {

        mTenant = tenant
        mThingId = thingId
        mModules = modules
        mAttributesDisplayed = attributesDisplayed
        mAttributesHidden = attributesHidden
        mAttributesNavigable = attributesNavigable
        mEditable = editable
        mUbcodeForPairing = ubcodeForPairing
    }

    /**
     * The base start runs first so that mContext is available to the fetch and its error dialogs.
     */
    override fun start(context: Context) {
        super.start(context)

        // Fetch thing data
        fetchThingDetail(false)
    }

    /* --------------------------------------------------
     * -- EDITION MENU
     * -------------------------------------------------- */

    fun checkEditableMode() {
        // In offline mode neither the edit menu nor key selection is updated by this method.
        if (!OfflineFeature.isActivated()) {
            mHasPrivilege = mCurrentUser != null && mCurrentUser.hasWorkspacePrivilege(
                mThing.workspaceId,
                PrivilegeEnum.MANAGE_WS_THINGS
            )

            var editable = false
            if (!OfflineFeature.isActivated()) {
                // For example, no workspace privilege and mEditable == null gives false; mEditable
                // == true shows the menu even without the privilege.
                editable = mHasPrivilege || mEditable == true
            }
            mView.menuEditActionVisibility(editable)
            // Key selection depends only on the privilege, not on the mEditable flag.
            mView.canEditViaKeysSelection(mHasPrivilege)
        }
    }

    fun onEditCancelActionClick() {
        // Leaves edit mode with both flags false, whatever the privilege.
        mView.canEditModules(false, false)
    }

    fun onEditActionClick() {
        // The second flag passes the privilege so the view can tell full editing from flag-only
        // editing.
        mView.canEditModules(true, mHasPrivilege)
    }

    /* --------------------------------------------------
     * -- DETAIL
     * -------------------------------------------------- */

    override fun fetchThingDetail(refreshOnlyImage: Boolean) {
        LOG.i()

        // URI.create throws IllegalArgumentException for a malformed id, before any subscription
        // starts.
        var thingId = if (::mThingId.isInitialized) URI.create(mThingId) else null

        // A null argument counts as assigned. The button needs both assignment and the unpairing
        // privilege, at organization level or in the thing's workspace; the lambda reads mThing,
        // so it is only called after mThing is set.
        val showOrHideUnpairButton: (Boolean?) -> Unit = {
            val assigned = it ?: true

            val visible =
                assigned && mCurrentUser != null && (mCurrentUser.hasOrganizationPrivilege(PrivilegeEnum.MANAGE_WS_UNPAIRING)
                        || mCurrentUser.hasWorkspacePrivilege(
                    mThing.workspaceId,
                    PrivilegeEnum.MANAGE_WS_UNPAIRING
                ))

            mView.setButtonUnpairVisibility(visible)
        }

        if (OfflineFeature.isActivated()) {
            val thingObs: Single<Thing> = if (thingId != null) {
                OpenBleamOfflineThing().getThing(thingId)
            } else {
                // Needs mUbcode to be initialized, which only the ubcode constructor guarantees
                // when no thing id was given.
                OpenBleamOfflineThing().matchingThing(mUbcode)
            }

            // The loading indicator is switched on at subscribe time and off on both success and
            // error through doFinally.
            mDisposable.add(thingObs.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .doOnError { throwable ->
                    LOG.e(throwable)
                    // Offline failures show the not-found message, and confirming that dialog
                    // closes the screen.
                    onCommonError(
                        mContext,
                        throwable,
                        R.string.thing_detail_title,
                        R.string.offline_error_item_not_found,
                        DialogInterface.OnClickListener { _, _ -> mView.close() })
                }
                .doOnSuccess { thing ->
                    mThing = thing
                    RxBus.publish(OnThingDetailFetchedEvent(mThing))
                    notifyViewViaThingObject(refreshOnlyImage)
                    // Passes true when the screen was opened with a ubcode, so the unpair button
                    // can appear for permitted users.
                    showOrHideUnpairButton(::mUbcode.isInitialized)
                }
                .subscribe())
        } else if (thingId != null) {
            // The online path requires mTenant, which is set together with mThingId by the full
            // constructor.
            mDisposable.add(OpenBleamThing.getInstance()
                .getThingById(thingId, mTenant)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .doOnError { throwable ->
                    onCommonError(
                        mContext,
                        throwable,
                        DialogInterface.OnClickListener { _, _ -> mView.close() })
                }
                .doOnSuccess { thing ->
                    mThing = thing
                    RxBus.publish(OnThingDetailFetchedEvent(mThing))
                    notifyViewViaThingObject(refreshOnlyImage)
                    // Online results always pass false, so the unpair button stays hidden.
                    showOrHideUnpairButton(false)
                }
                .subscribe())
        } else {
            // With no id and offline mode off, only the empty layout is shown unless mThing was
            // set earlier.
            notifyViewViaThingObject(refreshOnlyImage)
        }
    }

    private fun notifyViewViaThingObject(refreshOnlyImage: Boolean) {
        // The empty state is shown first and replaced only if a thing is available.
        mView.setMainLayoutEmpty(true)

        if (::mThing.isInitialized) {
            mView.setMainLayoutEmpty(false)
            mView.setMainLayoutSuccess(true)

            // The default label is used when the key is null or "nx:image"; any other key is shown
            // as the label itself.
            var itemKey: String = mContext.resources.getString(R.string.thing_picture)
            if (mThing.imageAttributeKey != null && "nx:image" != mThing.imageAttributeKey) {
                itemKey = mThing.imageAttributeKey!!
            }
            mView.setImage(itemKey, mThing.image_url)

            // An image-only refresh stops here, leaving the name, attributes and edit state
            // untouched.
            if (!refreshOnlyImage) {
                // Runs only once mThing is known, because the privilege check reads its
                // workspaceId.
                checkEditableMode()

                itemKey = mContext.resources.getString(R.string.thing_name)
                if (mThing.nameAttributeKey != null && "nx:name" != mThing.nameAttributeKey) {
                    itemKey = mThing.nameAttributeKey!!
                }
                mView.setThingName(itemKey, mThing.name)

                itemKey = mContext.resources.getString(R.string.thing_unique_id)
                if (mThing.uniqueIdAttributeKey != null && "nx:uniqueId" != mThing.uniqueIdAttributeKey) {
                    itemKey = mThing.uniqueIdAttributeKey!!
                }
                mView.setUniqueId(itemKey, mThing.uniqueId)

                mView.setModulesVisibility(mModules)

                // Filtering runs before ordering, so ordering only sees keys that survived the
                // hidden and displayed lists.
                val metadataAttributes = filterAttributes(mThing)
                val attributes = sortAttributes(metadataAttributes)
                mView.setAttributes(mThing, attributes)

                // The pair button is only ever shown here; nothing in this class hides it again.
                if (!mUbcodeForPairing.isNullOrEmpty()) mView.showPairButton()
            }
        }

    }

    override fun editImage(parentActivity: Activity, canEditViaKeysSelection: Boolean) {
        LOG.i()
        // Needs an Activity rather than mContext and throws if mThing has not been fetched.
        ImageDialog(parentActivity).show(mThing, canEditViaKeysSelection)
    }

    override fun editThingName(currentName: String, canEditViaKeysSelection: Boolean) {
        LOG.i()
        ThingNameDialog(mContext).show(mThing, currentName, canEditViaKeysSelection)
    }

    override fun editUniqueId(canEditViaKeysSelection: Boolean) {
        LOG.i()
        UniqueIdDialog(mContext).show(mThing, canEditViaKeysSelection)
    }

    override fun addAttribute() {
        LOG.i()
        // Requires the full constructor; with the ubcode constructor, mThingId is uninitialized
        // and this throws.
        AttributeEditionDialog(mContext).showForAddition(URI.create(mThingId))
    }

    override fun updateCover() {
        RxBus.publish(ShowSplashEvent(null, false))
    }

    /* --------------------------------------------------
     * -- PAIR / UNPAIR
     * -------------------------------------------------- */

    override fun pair() {
        // Chooses the offline or online pairing call; both read mUbcodeForPairing with !!, so
        // pair() throws if it is null.
        LOG.i()

        // The subscription is kept in mDisposable, like the fetch subscriptions.
        mDisposable.add(
            (if (OfflineFeature.isActivated()) OpenBleamOfflineThing().pairThing(
                mThing,
                mUbcodeForPairing!!
            ) else OpenBleamThing.getInstance().pair(mThing, mUbcodeForPairing!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .doOnError { throwable -> onCommonError(mContext, throwable) }
                .doOnSuccess { ubcodeResponse ->
                    RxBus.publish(OnPairingSuccessEvent(mUbcodeForPairing!!))
                    // The offline mutation event is published whether or not offline mode is on.
                    RxBus.publish(OnOfflineDataMutatedEvent())
                    mView.showToast(
                        mContext.resources.getString(
                            R.string.thing_pair_toast_success,
                            mThing.name
                        ), Toast.LENGTH_LONG
                    )
                    // The screen closes only after the success toast has been requested.
                    mView.closeView()
                }
                .subscribe()
        )
    }

    /**
     * Nothing runs until the user confirms the alert; the nested function of the same name does
     * the actual work.
     */
    override fun unpair() {
        LOG.i()

        // This local function shadows the member, so the call in the confirm listener runs this
        // function and not the override.
        fun unpair() {
            if (OfflineFeature.isActivated()) {
                // The unpair call completes with no value, so success is handled in doOnComplete
                // rather than doOnSuccess.
                OpenBleamOfflineThing().unpairThing(mThing)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { mView.setLoadingIndicator(true) }
                    .doFinally { mView.setLoadingIndicator(false) }
                    .doOnError { onCommonError(mContext, it) }
                    .doOnComplete {
                        RxBus.publish(OnOfflineDataMutatedEvent())
                        // Asks the services layer to delete scans tied to this thing's id.
                        ServiceRxBus.publish(DeleteScanEvent(mThing.id))
                        mView.showToast(
                            mContext.resources.getString(
                                R.string.unpairing_toast_success,
                                mThing.name
                            ), Toast.LENGTH_LONG
                        )
                        mView.closeView()
                    }
                    .subscribe()
            } else {
                LOG.d("TODO later")
            }
        }

        // The dismiss button only closes the dialog, leaving the thing paired.
        DialogUtils.showAlert(mContext,
            R.string.unpairing_alert_title,
            mContext.resources.getString(R.string.unpairing_alert_message, mThing.name),
            R.string.common_confirm_button,
            DialogInterface.OnClickListener { _, _ ->
                unpair()
            },
            R.string.common_close_button,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
    }

    /* --------------------------------------------------
     * -- ATTRIBUTES LIST
     * -------------------------------------------------- */

    override fun isAttributeNavigable(attributeKey: String): Boolean {
        LOG.i()
        // Substring match: with mAttributesNavigable "color,size", both "size" and "col" return
        // true.
        return mAttributesNavigable != null && mAttributesNavigable!!.contains(attributeKey)
    }

    override fun launchThingsListActivity(key: String, value: String) {
        // Opens the thing list scoped to the same tenant and workspace, filtered to things with
        // the same attribute key and value.
        Intent(mContext, ThingListActivity::class.java).apply {
            addExtra("tenant", mTenant)
            addExtra("workspaceId", mThing.workspaceId.toString())
            addExtra("LIST_FILTERS", arrayListOf(ThingAttributeFilter(key, value)))
        }.also {
            mContext.startActivity(it, null)
        }
    }

    /**
     * Works on a copy of the thing's attribute map, so the Thing itself is not changed.
     */
    private fun filterAttributes(thing: Thing): MutableMap<String, String> {
        val metadataAttributes = thing.metadataAttributes.toMutableMap()

        // The hidden list is applied first, and then the displayed list keeps only the matching
        // keys that remain.
        mAttributesHidden?.let { attributesHidden ->
            metadataAttributes.entries.removeAll {
                attributesHidden.contains(it.key)
            }
        }

        mAttributesDisplayed?.let { attributesDisplayed ->
            metadataAttributes.entries.retainAll {
                attributesDisplayed.contains(it.key)
            }
        }

        // With modules set, only the keys of the listed modules are removed; for example, "name"
        // drops the name key but keeps the image key in the list. With no modules, all three
        // dedicated keys are removed.
        if (!mModules.isNullOrEmpty()) {
            if (mModules!!.contains("name")) thing.nameAttributeKey?.let {
                metadataAttributes.keys.remove(it)
            }
            if (mModules!!.contains("image")) thing.imageAttributeKey?.let {
                metadataAttributes.keys.remove(it)
            }
            if (mModules!!.contains("uniqueId")) thing.uniqueIdAttributeKey?.let {
                metadataAttributes.keys.remove(it)
            }
        } else {
            thing.nameAttributeKey?.let { metadataAttributes.keys.remove(it) }
            thing.imageAttributeKey?.let { metadataAttributes.keys.remove(it) }
            thing.uniqueIdAttributeKey?.let { metadataAttributes.keys.remove(it) }
        }

        return metadataAttributes
    }

    /**
     * With mAttributesDisplayed "b,a" and attributes {a=1, b=2}, the result is {b=2, a=1}, because
     * mutableMapOf keeps insertion order. When the list is null, the input is returned unchanged.
     */
    private fun sortAttributes(unsortedMetadataAttributes: Map<String, String>): Map<String, String> {
        val sortedMap = mutableMapOf<String, String>()
        mAttributesDisplayed?.split(",")?.forEach { key ->
            if (unsortedMetadataAttributes.containsKey(key)) {
                sortedMap[key] = unsortedMetadataAttributes.getValue(key)
            }
        } ?: return unsortedMetadataAttributes

        return sortedMap
    }

    companion object {
        /**
         * Logger named after the companion's class, used for the LOG.i() calls at the start of
         * each action.
         */
        internal val LOG: Logger = Adele.getLogger(javaClass.name)
    }
}

/*
 * Shows one thing's detail (image, name, unique id and an attribute list) and passes the user's
 * edit, navigate and pair actions to the presenter. The presenter fills the screen through the
 * View setters, and each setter looks its widgets up through requireView(), so it can only run
 * while the view exists. onViewCreated hides the edit controls and both main layouts before it
 * calls start(), so the presenter's first calls decide what shows. Events posted on RxBus after an
 * edit update the matching view in place and ask the presenter to update the cover. thingKey,
 * uniqueIdKey and attributesAdapter are written by the setters and read again by canEditModules
 * and the event handlers.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.image.FullScreenImageActivity
import com.jalrilio.openbleam.features.image.ImageLoader
import com.jalrilio.openbleam.features.image.load
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.ext.addExtra

class ThingDetailFragment : BaseFragment<ThingDetailContract.Presenter>(), ThingDetailContract.View {

    /**
     * Stays null until setAttributes gets a non-empty map, and goes back to null when it gets an
     * empty one; the attribute-added handler uses that null to fetch the detail again instead of
     * adding a row.
     */
    private var attributesAdapter: AttributesAdapter? = null
    /**
     * The name field's label, kept so that canEditModules can decide again whether the name's
     * navigate button shows after edit mode ends.
     */
    private var thingKey: String? = null
    /**
     * The unique id's label, kept for the same check in canEditModules.
     */
    private var uniqueIdKey: String? = null
    /**
     * Set only through canEditViaKeysSelection(), and read when an edit button is clicked, so each
     * click sends the value held at that moment.
     */
    private var canEditViaKeysSelection: Boolean = false

    /**
     * The subscriptions are made when the fragment is constructed, before any view exists, and are
     * added to the fragment's mDisposable; each handler updates one part of the screen, then asks
     * for a cover update and shows a success toast.
     */
    init {
        mDisposable.addAll(
                RxBus.listen(OnThingNameUpdatedEvent::class.java).subscribe {
                    setThingName(it.label, it.newName)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_name_edition_message_success), Toast.LENGTH_SHORT)
                },
                RxBus.listen(OnThingImageUpdatedEvent::class.java).subscribe {
                    // This event carries no data that the handler uses: the whole detail is
                    // fetched again so that the image is reloaded.
                    mPresenter?.fetchThingDetail(true)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_image_edition_message_success), Toast.LENGTH_SHORT)
                },
                RxBus.listen(OnThingUniqueIdUpdatedEvent::class.java).subscribe {
                    setUniqueId(it.label, it.value)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_uniqueId_edition_message_success), Toast.LENGTH_SHORT)
                },
                RxBus.listen(OnAttributeDeletedEvent::class.java).subscribe {
                    attributesAdapter!!.delete(it.key)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_attributes_deletion_message_success), Toast.LENGTH_SHORT)
                },
                RxBus.listen(OnAttributeUpdatedEvent::class.java).subscribe {
                    // The entry is found by its old key, so a renamed attribute replaces its old
                    // row instead of being added as a second one.
                    attributesAdapter!!.update(it.oldKey, it.newKey, it.value)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_attributes_edition_message_success), Toast.LENGTH_SHORT)
                },
                RxBus.listen(OnAttributeAddedEvent::class.java).subscribe {
                    // A thing shown without attributes has no list yet: the detail is fetched
                    // again to build it.
                    attributesAdapter?.add(it.key, it.value) ?: mPresenter?.fetchThingDetail(false)
                    mPresenter?.updateCover()
                    showToast(resources.getString(R.string.thing_attributes_addition_message_success), Toast.LENGTH_SHORT)
                }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.thing_detail_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_image).setOnClickListener {
            mPresenter?.editImage(requireActivity(), canEditViaKeysSelection)
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_name).setOnClickListener {
            // The name is read from the text view, so the presenter gets the name as it is shown,
            // including one changed by a rename event.
            val view = requireView().findViewById<TextView>(R.id.textView_thing_name)
            mPresenter?.editThingName(view.text.toString(), canEditViaKeysSelection)
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_uniqueId).setOnClickListener {
            mPresenter?.editUniqueId(canEditViaKeysSelection)
        }

        requireView().findViewById<Button>(R.id.button_attribute_addition).setOnClickListener {
            mPresenter?.addAttribute()
        }

        requireView().findViewById<Button>(R.id.button_unpair).setOnClickListener {
            mPresenter?.unpair()
        }

        // Runs before start(): the presenter's first calls then set visibility on views that
        // already start hidden.
        canEditModules(false, false)
        setMainLayoutEmpty(false)
        setMainLayoutSuccess(false)

        mPresenter?.start(requireContext())
    }

    override fun onDestroyView() {
        // Before the view goes: clearing runs doFinally, which hides the view's loading indicator.
        // A view made again (a pager page) fetches again through start().
        (mPresenter as? BasePresenter)?.mDisposable?.clear()
        super.onDestroyView()
    }

    override fun setLoadingIndicator(active: Boolean) {
        setCommonLoadingIndicator(active)
    }

    override fun setMainLayoutEmpty(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.layout_thing_empty).visibility = if (visible) VISIBLE else GONE
    }

    override fun setMainLayoutSuccess(visible: Boolean) {
        requireView().findViewById<NestedScrollView>(R.id.layout_thing_success).visibility = if (visible) VISIBLE else GONE
    }

    override fun setThingName(label: String, name: String) {
        // Kept so that canEditModules can check this label's navigability again.
        thingKey = label

        requireView().findViewById<TextView>(R.id.textView_name_label).text = label
        requireView().findViewById<TextView>(R.id.textView_thing_name).text = name

        (activity as? ThingDetailActivity)?.run {
            // The action bar title is set only when the host is a ThingDetailActivity.
            this.supportActionBar?.title = name
        }

        // The button shows only for labels the presenter reports as navigable; its listener
        // captures this call's label and name, so a later call binds it again with the new values.
        if (mPresenter?.isAttributeNavigable(label)!!) {
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_name).also { view ->
                view.visibility = VISIBLE
            }

            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_name).also { view ->
                view.setOnClickListener {
                    mPresenter?.launchThingsListActivity(label, name)
                }
            }
        } else {
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_name).also { view ->
                view.visibility = GONE
            }
        }
    }

    override fun setImage(label: String, imageUrl: String?) {
        requireView().findViewById<TextView>(R.id.textView_thing_image_label).text = label

        // A null or empty URL changes only the label, so any image and click listener set by an
        // earlier call stay in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            val view = requireView().findViewById<ImageView>(R.id.imageView_thing_image)
            // The image is loaded with authentication, drawn as a circle, cached on disk by the
            // AUTOMATIC strategy, and shows the placeholder until it is ready.
            view.load(imageUrl!!, ImageLoader.Builder()
                    .requiresAuthentication(true)
                    .onlyRetrieveFromCache(false)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transformInCircle(true)
                    .placeholder(R.drawable.asset_placeholder)
                    .build())

            requireView().findViewById<ImageView>(R.id.imageView_thing_image).also {
                it.setOnClickListener {
                    activity?.run {
                        val intent = Intent(this, FullScreenImageActivity::class.java).apply {
                            // The full-screen screen gets the same URL under the "imageUrl" extra.
                            addExtra("imageUrl", imageUrl)
                        }
                        startActivity(intent, null)
                    }
                }
            }
        }
    }

    override fun setUniqueId(label: String, value: String?) {
        uniqueIdKey = label

        requireView().findViewById<TextView>(R.id.textView_thing_uniqueId_label).text = label
        requireView().findViewById<TextView>(R.id.textView_thing_uniqueId).text = value

        if (mPresenter?.isAttributeNavigable(label)!!) {
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_uniqueId).also { view ->
                view.visibility = VISIBLE
            }

            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_uniqueId).also { view ->
                view.setOnClickListener {
                    // A null value is passed on as an empty string.
                    mPresenter?.launchThingsListActivity(label, value ?: "")
                }
            }
        } else {
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_uniqueId).also { view ->
                view.visibility = GONE
            }
        }

    }

    override fun setAttributes(thing: Thing, att: Map<String, String>) {
        // An empty map switches the visible views and drops any previously built adapter.
        if (att.isEmpty()) {
            attributesAdapter = null
            requireView().findViewById<TextView>(R.id.textView_attributes_empty).visibility = VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView_thing_attributes).visibility = GONE
        } else {
            requireView().findViewById<TextView>(R.id.textView_attributes_empty).visibility = GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView_thing_attributes).visibility = VISIBLE

            // A new adapter is built on each call from a mutable copy of the map, so the adapter's
            // add, update and delete never change the caller's map.
            val layoutManager = LinearLayoutManager(context)
            attributesAdapter = AttributesAdapter(mPresenter, activity, thing, att.toMutableMap()).also {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_thing_attributes).also { view ->
                    view.setHasFixedSize(true)
                    view.layoutManager = layoutManager
                    view.adapter = it
                }
            }
        }
    }

    override fun setModulesVisibility(modules: String?) {
        // A null or empty string leaves every section as it is; otherwise all sections are hidden
        // first, then each section whose name appears anywhere in the string is shown again. For
        // example, "name,attributes" shows the name row with its divider and the attributes, and
        // hides the image and the unique id.
        modules?.takeIf { it.isNotEmpty() }?.run {
            requireView().findViewById<MaterialCardView>(R.id.layout_image).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.layout_name).visibility = GONE
            requireView().findViewById<View>(R.id.divider_name).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.layout_uniqueId).visibility = GONE
            requireView().findViewById<View>(R.id.divider_unique_id).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.layout_attributes).visibility = GONE

            if (contains("image")) {
                requireView().findViewById<MaterialCardView>(R.id.layout_image).visibility = VISIBLE
            }

            if (contains("name")) {
                requireView().findViewById<LinearLayout>(R.id.layout_name).visibility = VISIBLE
                requireView().findViewById<View>(R.id.divider_name).visibility = VISIBLE
            }

            if (contains("uniqueId")) {
                requireView().findViewById<LinearLayout>(R.id.layout_uniqueId).visibility = VISIBLE
                requireView().findViewById<View>(R.id.divider_unique_id).visibility = VISIBLE
            }

            if (contains("attributes")) {
                requireView().findViewById<LinearLayout>(R.id.layout_attributes).visibility = VISIBLE
            }
        }
    }

    override fun close() {
        activity?.finish()
    }

    override fun menuEditActionVisibility(visible: Boolean) {
        (activity as? ThingDetailActivity)?.run {
            this.setMenuItemVisibility(R.id.action_edit, visible)
        }
    }

    override fun canEditModules(editable: Boolean, hasPrivilege: Boolean) {
        // The three edit buttons follow editable; the navigate buttons go the opposite way below.
        val visibility = if (editable) VISIBLE else GONE

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_image).also { view ->
            view.visibility = visibility
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_name).also { view ->
            view.visibility = visibility
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_edit_uniqueId).also { view ->
            view.visibility = visibility
        }

        // When a label was set and is navigable, its navigate button is shown again here. When the
        // label is not navigable and editable is false, the button keeps the visibility that
        // setThingName or setUniqueId gave it.
        thingKey?.run {
            if (mPresenter?.isAttributeNavigable(thingKey!!)!!) {
                requireView().findViewById<ImageButton>(R.id.imageButton_navigate_name).also { view ->
                    view.visibility = VISIBLE
                }
            }
        }
        uniqueIdKey?.run {
            if (mPresenter?.isAttributeNavigable(uniqueIdKey!!)!!) {
                requireView().findViewById<ImageButton>(R.id.imageButton_navigate_uniqueId).also { view ->
                    view.visibility = VISIBLE
                }
            }
        }
        // In edit mode both navigate buttons are hidden, even if the checks above just showed
        // them: with editable=true and a navigable name, the name button ends up GONE.
        if (editable) {
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_name).also { view ->
                view.visibility = GONE
            }
            requireView().findViewById<ImageButton>(R.id.imageButton_navigate_uniqueId).also { view ->
                view.visibility = GONE
            }
        }

        // The adapter receives both flags itself, so its rows can change how they look in edit
        // mode.
        attributesAdapter?.also {
            it.editMode(editable, hasPrivilege)
        }

        // Adding an attribute needs both flags: editable=true with hasPrivilege=false still hides
        // the button.
        requireView().findViewById<Button>(R.id.button_attribute_addition).also { view ->
            view.visibility = if (editable && hasPrivilege) VISIBLE else GONE
        }
    }

    override fun canEditViaKeysSelection(editable: Boolean) {
        // Only stores the flag; the screen is not redrawn.
        canEditViaKeysSelection = editable
    }

    override fun showPairButton() {
        // The spacer behind the snackbar is shown only while the attributes section is visible.
        requireView().findViewById<LinearLayout>(R.id.layout_attributes).also {
            if (it.visibility == VISIBLE) {
                requireView().findViewById<View>(R.id.snackbar_view_behind).also { view ->
                    view.visibility = VISIBLE
                }
            }
        }

        // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or its action is tapped,
        // and the action asks the presenter to pair.
        Snackbar.make(requireView(), R.string.thing_pair_snackbar_message, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(resources.getColor(R.color.colorPrimary))
                .setAction(R.string.thing_pair_snackbar_action) {
                    mPresenter?.pair()
                }
                .show()
    }

    override fun showToast(msg: String, duration: Int) {
        // Uses the fragment's context, so it can be called from the RxBus handlers that the
        // constructor sets up.
        Toast.makeText(context, msg, duration).show()
    }

    override fun closeView() {
        // Does the same as close(): it finishes the host activity if there is one.
        activity?.finish()
    }

    override fun setButtonUnpairVisibility(visible: Boolean) {
        requireView().findViewById<Button>(R.id.button_unpair).also { view ->
            view.visibility = if (visible) VISIBLE else GONE
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment's data comes from its presenter, through start() in
         * onViewCreated.
         */
        fun newInstance() = ThingDetailFragment()
    }
}

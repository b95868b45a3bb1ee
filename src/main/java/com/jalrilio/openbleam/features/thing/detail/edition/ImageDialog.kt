/*
 * Lets the user choose how a thing's image is set: from a metadata column picked in a spinner,
 * from a typed URL, or from a device image that is uploaded as base64. `show` builds the view and
 * wires three radio buttons so that only one mode is active at a time. It preselects a mode from
 * the thing's current image key and, on confirm, calls the update path for the checked mode.
 * Picker results come in through `RxBus` and are forwarded to `imagePicker`, which fills
 * `base64Value`. Each successful path publishes `OnThingImageUpdatedEvent` and dismisses the
 * dialog.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.image.ImageLoader
import com.jalrilio.openbleam.features.image.ImagePicker
import com.jalrilio.openbleam.features.image.ImagePickerCallback
import com.jalrilio.openbleam.features.image.load
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnThingImagePickedEvent
import com.jalrilio.openbleam.features.thing.detail.OnThingImageUpdatedEvent
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import fr.ganfra.materialspinner.MaterialSpinner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

@SuppressLint("InflateParams")
class ImageDialog(private val parentActivity: Activity) : BaseThingDetailEditionDialog(parentActivity) {

    /**
     * Created on the first picker click and reused after that; until then, forwarded activity
     * results are dropped by the safe call.
     */
    private var imagePicker: ImagePicker? = null
    /**
     * Base64 of the picked image, set by `onBase64ImageEncoded`. Every enable or disable of picker
     * mode resets it to null, so switching modes discards an earlier pick.
     */
    private var base64Value: String? = null

    init {
        // Activity results reach the dialog only through this bus subscription, because the dialog
        // itself gets no `onActivityResult`.
        RxBus.listen(OnThingImagePickedEvent::class.java)
                .subscribe { event -> imagePicker?.onActivityResult(event.requestCode, event.resultCode, event.data) }
    }

    /**
     * Show the dialog.
     *
     * @param thing                       The [Thing] instance.
     * @param canEditViaKeysSelection true if the user can edit the image via the keys selection.
     */
    fun show(thing: Thing, canEditViaKeysSelection: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.thing_image_view, null)

        val scrollView = view.findViewById<ScrollView>(R.id.scrollView_thing_image)

        val spinner = view.findViewById<MaterialSpinner>(R.id.spinner_column)
        val layoutColumn = view.findViewById<LinearLayout>(R.id.layout_column)
        val radioButtonColumn = view.findViewById<RadioButton>(R.id.radioButton_column)
        val radioButtonUrl = view.findViewById<RadioButton>(R.id.radioButton_url)
        val radioButtonPicker = view.findViewById<RadioButton>(R.id.radioButton_picker)
        val editTextUrl = view.findViewById<EditText>(R.id.editText_url)
        val buttonPicker = view.findViewById<Button>(R.id.button_image_picker)
        val imageViewImagePreview = view.findViewById<ImageView>(R.id.imageView_image_preview)

        // Each of these helpers sets its radio's checked state and turns its input on or off; the
        // listeners below call all three together.
        val setRadioColumnEnable = { enable: Boolean ->
            radioButtonColumn.isChecked = enable
            spinner.isEnabled = enable
        }
        val setRadioUrlEnable = { enable: Boolean ->
            radioButtonUrl.isChecked = enable
            editTextUrl.isEnabled = enable
        }
        // Enabling shows the picker button and a placeholder preview, then scrolls to the bottom
        // so they are visible.
        val setRadioPickerEnable = { enable: Boolean ->
            radioButtonPicker.isChecked = enable
            if (enable) {
                buttonPicker.visibility = View.VISIBLE
                imageViewImagePreview.setImageResource(R.drawable.asset_placeholder)
                imageViewImagePreview.visibility = View.VISIBLE
                // `post` defers the scroll until the newly visible views have been laid out.
                scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
            } else {
                buttonPicker.visibility = View.GONE
                imageViewImagePreview.visibility = View.GONE
            }
            base64Value = null
        }

        // All modes start off; the preselection block below may turn one on.
        setRadioColumnEnable(false)
        setRadioUrlEnable(false)
        setRadioPickerEnable(false)

        // Only the checked transition is handled. The helpers uncheck the other radios, which
        // fires their listeners with false, and ignoring that prevents the listeners from calling
        // each other in a loop.
        radioButtonColumn.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setRadioColumnEnable(checked)
                setRadioUrlEnable(!checked)
                setRadioPickerEnable(!checked)
            }
        }
        radioButtonUrl.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setRadioColumnEnable(!checked)
                setRadioUrlEnable(checked)
                setRadioPickerEnable(!checked)
            }
        }
        radioButtonPicker.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setRadioColumnEnable(!checked)
                setRadioUrlEnable(!checked)
                setRadioPickerEnable(checked)
            }
        }

        val fields = initColumnsSpinner(thing, spinner)
        // `nx:image` is the key used for URL and uploaded images, so it is not offered as a
        // column. Spinner positions are mapped back through these `fields` indexes.
        fields.remove("nx:image")

        // A null key or any key other than `nx:image` takes the column branch, but only when
        // metadata holds a value for it. For example, key "photo" with a value selects column mode
        // at `indexOf("photo")`, which is -1 if "photo" is absent from `fields`. Key `nx:image`
        // with a non-empty `image_url` selects URL mode and fills the text. Otherwise no mode is
        // checked.
        if (thing.imageAttributeKey == null || thing.imageAttributeKey != "nx:image") {
            if (thing.metadataAttributes[thing.imageAttributeKey] != null) {
                setRadioColumnEnable(true)
                spinner.setSelection(fields.indexOf(thing.imageAttributeKey))
            }
        } else if (!thing.image_url.isNullOrEmpty()) {
            setRadioUrlEnable(true)
            editTextUrl.setText(thing.image_url)
        }

        buttonPicker.setOnClickListener({
            if (imagePicker == null) {
                // Request codes for picking and capturing a photo
                imagePicker = ImagePicker(parentActivity, 301, 302)
            }
            imagePicker?.pick(object : ImagePickerCallback {
                override fun onUrisSelected(uris: List<Uri>) {
                    // Only the first selected URI is previewed.
                    imageViewImagePreview.load(uris[0].toString(),
                            ImageLoader.Builder().placeholder(R.drawable.asset_placeholder).build())
                    imageViewImagePreview.visibility = View.VISIBLE
                }

                override fun onBase64ImageEncoded(index: Int, base64: String) {
                    base64Value = base64
                }
            })
        })

        // Shared success action for all three modes.
        val fun_publishEventAndDismissDialog = {
            RxBus.publish(OnThingImageUpdatedEvent())
            dialog.dismiss()
        }

        // Hides only the column section; a column mode preselected above stays checked.
        if (!canEditViaKeysSelection) {
            layoutColumn.visibility = View.GONE
        }

        // Confirm follows whichever radio is checked, and does nothing if none is. In column mode,
        // `getOrNull` returns early when the spinner position is outside `fields` (for example -1
        // with no selection), and no URL is sent. URL mode sends the typed text, possibly empty,
        // under `nx:image`.
        showDialog(R.drawable.ic_edit_black_18dp, R.string.thing_image_edition_title, view, View.OnClickListener {
            if (radioButtonColumn.isChecked) {
                val value = fields.getOrNull(spinner.selectedItemPosition)?.toString() ?: return@OnClickListener
                updateThingImage(thing.id, value, null) {
                    fun_publishEventAndDismissDialog()
                }
            } else if (radioButtonUrl.isChecked) {
                val value = editTextUrl.text.toString()
                updateThingImage(thing.id, "nx:image", value) {
                    fun_publishEventAndDismissDialog()
                }
            } else if (radioButtonPicker.isChecked) {
                updateThingImageViaUpload(thing.id) {
                    fun_publishEventAndDismissDialog()
                }
            }
        })
    }

    /**
     * Update the thing image.
     *
     * @param thingId               The thing id.
     * @param imageAttributeKey     The new thing image attribute key.
     * @param imageUrl              The thing image url when set from the edit text.
     */
    private fun updateThingImage(thingId: URI, imageAttributeKey: String, imageUrl: String?, doOnSuccess: () -> Unit) {
        // The request runs on the io scheduler and delivers on the main thread. Progress is shown
        // on subscribe and hidden in `doFinally` after either success or error.
        OpenBleamThing.getInstance()
                .updateThingImage(thingId, imageAttributeKey, imageUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showProgressLoading() }
                .doOnSuccess { doOnSuccess() }
                .doOnError { onError(context, it) }
                .doFinally { hideProgressLoading() }
                .subscribe()
    }


    /**
     * Upload an image from the device and update the thing image with the new url.
     *
     * @param thingId               The thing id.
     */
    private fun updateThingImageViaUpload(thingId: URI, doOnSuccess: () -> Unit) {
        // Does nothing when no image has been encoded yet.
        base64Value?.let {
            // Second step, run once the upload emits a URL: it stores that URL under `nx:image`.
            // It has no `doOnSubscribe` because progress is already showing from the upload;
            // `doFinally` hides it.
            val onUploadThingImageSuccess = { url: String ->
                OpenBleamThing.getInstance()
                        .updateThingImage(thingId, "nx:image", url)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess { doOnSuccess() }
                        .doOnError { onError(context, it) }
                        .doFinally { hideProgressLoading() }
                        .subscribe()
            }
            // The upload stream emits `Float` progress values, which are only logged, and a
            // `String` URL, which starts the second step. Progress is hidden here only on error,
            // because on success it must stay visible until the second request finishes.
            OpenBleamThing.getInstance()
                    .uploadThingImage(thingId, base64Value!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { showProgressLoading() }
                    .doOnError {
                        hideProgressLoading()
                        onError(context, it)
                    }
                    .doOnNext {
                        when (it) {
                            is String -> onUploadThingImageSuccess(it)
                            is Float -> LOG.d("progression: $it")
                        }
                    }
                    .subscribe()
        }
    }

    companion object {

        /**
         * The logger is named after the companion object's `toString`.
         */
        private val LOG = Adele.getLogger(this.toString())
    }
}

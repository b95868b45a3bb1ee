/*
 * Shows a localized label above a grid of images loaded from a list of URLs. On every attach the
 * label is set and a new adapter is built from urls and accessToken, so both must be assigned
 * before the view is attached. The adapter reuses recycled cells and passes each URL, with the
 * token, to ImageUtils for loading.
 */
package com.jalrilio.openbleam.forest.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.image.ImageUtils

class ImageComponentView(context: Context) : BaseComponentView(context) {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

    var gridView: GridView

    /**
     * This must be assigned before attach, otherwise reading it in onAttachedToWindow throws
     * UninitializedPropertyAccessException.
     */
    lateinit var urls: List<String>

    init {
        LOG.d()
        val rootView = LayoutInflater.from(context).inflate(R.layout.component_imagegroup_layout, this, true)
        gridView = rootView.findViewById(R.id.component_imagegroup_gridView)
        labelTextView = rootView.findViewById(R.id.component_imagegroup_textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        labelTextView.text = labelLocalized()

        // A new adapter is built on each attach, so changes to urls or accessToken show up the
        // next time the view is attached.
        gridView.adapter = ImageListAdapter(context, R.layout.component_imagegroup_gallery_item, urls, accessToken)
    }

    class ImageListAdapter(context: Context, private val layoutResource: Int, private val urls: List<String>, private val accessToken: String?) : ArrayAdapter<String>(context, layoutResource, urls) {

        /**
         * The adapter's item count comes from the same list, so position always indexes urls
         * within its bounds.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Assign the view we are converting to a local variable
            var view = convertView

            // Check if an existing view is being reused, otherwise inflate the view
            if (view == null) {
                // Passing false with the parent lets the GridView add the cell itself while the
                // parent's layout params still apply.
                view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater).inflate(layoutResource, parent, false)
            }

            // The cast requires the item layout's root to be an ImageView, otherwise a
            // ClassCastException is thrown, and a null token is passed on unchanged.
            ImageUtils.loadImageFromUrl(context, view as ImageView, urls[position], accessToken)

            // Return the view
            return view
        }
    }
}

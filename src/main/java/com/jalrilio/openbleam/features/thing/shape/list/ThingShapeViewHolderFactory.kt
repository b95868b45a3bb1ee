/*
 * Builds the row holders for the shape list and binds each Shape to them. The name and external id
 * go into text views, and the image loads with a placeholder. Tapping the image opens it full
 * screen, but only after the load has succeeded. The tap handler is cleared before each load and
 * again on failure.
 */
package com.jalrilio.openbleam.features.thing.shape.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalrilio.openbleam.features.image.FullScreenImageActivity
import com.jalrilio.openbleam.features.image.ImageLoader
import com.jalrilio.openbleam.features.image.load
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.services.common.data.model.Shape
import com.jalrilio.openbleam.services.common.ext.addExtra

object ThingShapeViewHolderFactory {
    fun create(view: View, viewType: Int, activity: Activity): RecyclerView.ViewHolder {
        // Every viewType, including thing_list_item, yields a ListViewHolder.
        return when (viewType) {
            R.layout.thing_list_item -> ListViewHolder(view, activity)
            else -> ListViewHolder(view, activity)
        }
    }

    class ListViewHolder(itemView: View, val activity: Activity) : RecyclerView.ViewHolder(itemView),
            GenericAdapter.Binder<Shape> {
        var imageView: ImageView = itemView.findViewById(R.id.imageView_thing)
        private val textViewName: TextView = itemView.findViewById(R.id.textView_thing_name)
        private val textViewUniqueId: TextView = itemView.findViewById(R.id.textView_thing_unique_id)

        override fun bind(position: Int, data: Shape) {
            val builder = ImageLoader.Builder().apply {
                setPlaceholder(R.drawable.ic_thing_grey_24dp)
                setCallbackOnSuccess {
                    imageView.setOnClickListener {
                        val intent = Intent(activity, FullScreenImageActivity::class.java)
                        intent.addExtra("imageUrl", data.image_url)
                        // A negative request code makes this act as a plain start, with no result
                        // returned.
                        activity.startActivityForResult(intent, -1, null)
                    }
                }
                setCallbackOnError { imageView.setOnClickListener(null) }
                setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            }

            // Holders are recycled, so the previous row's listener is removed before loading;
            // otherwise a tap during loading could open the previous shape's image.
            imageView.setOnClickListener(null)
            imageView.load(data.image_url, builder.build())
            textViewName.text = data.name
            textViewUniqueId.text = data.externalId
        }
    }
}

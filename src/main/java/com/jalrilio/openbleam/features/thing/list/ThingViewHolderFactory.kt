/*
 * Builds the holders for thing rows and binds each Thing's image, name and unique id. The image
 * loads through ImageLoader with a grey placeholder and automatic disk caching. Only a successful
 * load makes the image tappable, and the tap opens it full screen.
 */
package com.jalrilio.openbleam.features.thing.list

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
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.ext.addExtra

object ThingViewHolderFactory {

    /**
     * Every view type gives a ListViewHolder, so the thing_list_item branch and the else branch
     * act the same.
     */
    fun create(view: View, viewType: Int, activity: Activity): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.thing_list_item -> ListViewHolder(view, activity)
            else -> ListViewHolder(view, activity)
        }
    }

    class ListViewHolder(itemView: View, val activity: Activity) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<Thing> {

        val imageView: ImageView = itemView.findViewById(R.id.imageView_thing)
        private val textViewName: TextView = itemView.findViewById(R.id.textView_thing_name)
        private val textViewUniqueId: TextView = itemView.findViewById(R.id.textView_thing_unique_id)

        override fun bind(position: Int, data: Thing) {

            // Holders are recycled, so the listener from the previous row is cleared first.
            // Otherwise a tap during loading would open the previous thing's image.
            imageView.setOnClickListener(null)
            val builder = ImageLoader.Builder()
            builder.setPlaceholder(R.drawable.ic_thing_grey_24dp)
            builder.setCallbackOnSuccess {
                imageView.setOnClickListener {
                    val intent = Intent(activity, FullScreenImageActivity::class.java)
                    intent.addExtra("imageUrl", data.image_url)
                    // A negative request code means no result comes back to this activity.
                    activity.startActivityForResult(intent, -1, null)
                }
            }
            builder.setCallbackOnError {
                imageView.setOnClickListener(null)
            }
            builder.setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            imageView.load(data.image_url, builder.build())

            textViewName.text = data.name
            textViewUniqueId.text = data.uniqueId
        }
    }
}

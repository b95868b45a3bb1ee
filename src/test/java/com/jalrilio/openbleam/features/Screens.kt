package com.jalrilio.openbleam.features

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import com.jalrilio.openbleam.services.store.OpenBleamStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The services against the stand-in, signed in as Ada once her user is kept (offline mode and presenters read it). */
fun signedIn() {
    startServices(signIn = true)
    waitFor { OpenBleamAuth.getInstance().currentUser != null }
}

/** An activity with the screens' theme, to start links and host fragments from. */
fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
    .also { it.get().setTheme(com.jalrilio.openbleam.features.document.R.style.FeatureTheme) }.setup().get()

/** FileProvider keeps each authority's roots, which are folders of one test's application: forgotten before and after. */
fun freshFileProviders() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** The row at position, the list laid out first. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A fresh store service (its downloader set up on this test's application). */
fun store(): OpenBleamStore {
    OpenBleamStore::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    return OpenBleamStore.getInstance()
}

/** Puts a file named name (its path in the bucket) into the stand-in's store, as the app uploads; its link. */
fun OpenBleamStore.put(bucket: OpenBleamStore.BucketIds, name: String, content: String): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name.substringAfterLast('/')).apply { writeText(content) }
    return upload(bucket, file, name).await().assertComplete().values().last() as String
}

fun pdf(pages: Int) = "%PDF-1.4\n" + (1..pages).joinToString("\n") { "$it 0 obj << /Type /Page >> endobj" }

/*
 * Builds a document explorer fragment for one thing's documents in the asset-document bucket. The
 * tenant, bucket, path and multi-select flag reach the fragment through its arguments bundle.
 */
package com.jalrilio.openbleam.features.document

import android.os.Bundle
import com.jalrilio.openbleam.services.store.OpenBleamStore

class AssetDocumentExplorerFragment : DocumentExplorerFragment() {
    companion object {
        fun newInstance(tenant: String, thingId: String): DocumentExplorerFragment {
            val bundle = Bundle()
            bundle.putString("tenant", tenant)
            bundle.putString("bucket", OpenBleamStore.BucketIds.assetDocument.bucketName)
            // A thingId of "abc" becomes the path "/abc".
            bundle.putString("path", "/$thingId")
            bundle.putBoolean("EXTRA_MULTI_SELECT_ENABLED", true)
            val f = DocumentExplorerFragment()
            f.arguments = bundle
            return f
        }
    }
}

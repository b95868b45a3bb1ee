/*
 * Exports a list's loaded items. showBottomDialogChooser serializes them to JSON with the
 * services' Gson, stores the text in one shared field and opens a bottom sheet. Its two actions
 * either send that text through a share chooser or ask the system to create a JSON document.
 * writeInDownloadedFile later writes the same stored text into the created file. The chooser must
 * therefore be shown first, and a later export replaces what gets written.
 */
package com.jalrilio.openbleam.features.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.jalrilio.openbleam.features.core.R
import com.jalrilio.openbleam.features.view.RoundedBottomSheetDialogFragment
import com.jalrilio.openbleam.services.common.OpenBleamServices

/**
 * Exports the loaded items of a list as JSON: shared as text, or saved in a file the user creates
 * (the result of that request comes back to BaseAppCompatActivity, which calls
 * writeInDownloadedFile).
 */
object ExportListFeature {

    /**
     * Request code of the create-document request; the activity result with this code is the one
     * that carries the file.
     */
    const val REQUEST_CODE_EXPORT = 300

    private var content: String? = null

    fun showBottomDialogChooser(activity: Activity, fragmentManager: FragmentManager, items: List<Any>, total: Int, fileName: String?) {
        content = OpenBleamServices.gson().toJson(items)
        ChooserDialog().apply {
            arguments = Bundle().apply {
                // For example, 20 loaded items out of 57 are formatted into the count text as 20
                // and 57.
                putString("count", activity.getString(R.string.paginated_list_export_count, items.size, total))
                // A null name gives export.json; "scans" gives scans.json.
                putString("fileName", "${fileName ?: "export"}.json")
            }
        }.show(fragmentManager, "export_list_chooser")
    }

    /**
     * Writes the exported items in the file the user created (data holds its Uri).
     */
    fun writeInDownloadedFile(activity: Activity, data: Intent?) {
        val uri = data?.data ?: return
        // No Uri means nothing is written. With no stored content, the file is left empty.
        activity.contentResolver.openOutputStream(uri)?.use { it.write(content.orEmpty().toByteArray()) }
    }

    class ChooserDialog : RoundedBottomSheetDialogFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.export_list_chooser, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<TextView>(R.id.textView_export_count).text = arguments?.getString("count")
            view.findViewById<View>(R.id.textView_export_share).setOnClickListener {
                val send = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_TEXT, content)
                startActivity(Intent.createChooser(send, getString(R.string.paginated_list_export_share)))
                dismiss()
            }
            view.findViewById<View>(R.id.textView_export_download).setOnClickListener {
                val create = Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/json").putExtra(Intent.EXTRA_TITLE, arguments?.getString("fileName"))
                // Started from the activity, not the fragment, so the result reaches the activity
                // with REQUEST_CODE_EXPORT even after this sheet is dismissed.
                requireActivity().startActivityForResult(create, REQUEST_CODE_EXPORT)
                dismiss()
            }
        }
    }
}

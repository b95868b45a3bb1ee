/*
 * Lists one directory's files and folders and lets the user pick a file, returning its absolute
 * path as the activity result. onCreate resolves the folder from the arguments, then installs an
 * adapter and a local presenter. The adapter's click handler goes up, opens subfolders through
 * FileExplorerActivity.addFragment or confirms a pick. The presenter's loadData rebuilds the
 * shared files list, and click positions index into whatever that call last produced. Name search,
 * paging and deletion do nothing here.
 */
package com.jalrilio.openbleam.features.document.explorer.file

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.document.R
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.data.response.Page
import java.io.File

class FileExplorerFragment : PaginatedListFragment<File>() {

    val rootDevicePath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Shared by adapter and presenter; when present, ".." sits at index 0.
     */
    val files = mutableListOf<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null or empty argument falls back to the external storage root.
        val parentFolder = arguments?.getString(INTENT_TAG_PARENT_FOLDER).takeUnless { it.isNullOrEmpty() } ?: rootDevicePath

        setAdapter(object : GenericAdapter<File>(requireContext()) {
            override fun getLayoutId(position: Int, obj: File): Int {
                // The layout id doubles as the view type that FileViewHolderFactory switches on.
                return if (obj.isDirectory) R.layout.document_explorer_folder_view else R.layout.document_explorer_resource_view
            }

            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return FileViewHolderFactory.create(view, viewType)
            }

            override fun onItemClick(position: Int) {
                files[position].also {
                    // If this folder was reached by going down and the back stack is non-empty,
                    // ".." pops back. Otherwise it pushes a fragment for the real parent, marked
                    // as opened-as-parent so that its own ".." climbs further. Starting at /x/a/b
                    // with an empty stack, ".." pushes /x/a, and its ".." then pushes /x.
                    if ("..".equals(it.name)) {
                        if (arguments?.getBoolean(ARG_OPENED_AS_PARENT) != true && (fragmentManager?.backStackEntryCount ?: 0) > 0) {
                            fragmentManager?.popBackStack()
                        } else {
                            // At the filesystem root there is no parent file, so the click does
                            // nothing.
                            File(parentFolder).absoluteFile.parentFile?.absolutePath?.also { parentPath ->
                                val parentFragment = FileExplorerFragment.newInstance(parentPath)
                                // newInstance always sets arguments, so this flag lands in that
                                // fragment's bundle.
                                parentFragment.arguments?.putBoolean(ARG_OPENED_AS_PARENT, true)
                                (activity as FileExplorerActivity).addFragment(parentFragment, parentPath)
                            }
                        }
                    } else if (it.isDirectory) {
                        (activity as FileExplorerActivity).addFragment(FileExplorerFragment.newInstance(it.absolutePath), it.absolutePath)
                    } else {
                        // A file is picked only after the user confirms; cancel only closes the
                        // dialog.
                        DialogUtils.showAlert(
                                context = requireContext(),
                                title = R.string.document_file_explorer_dialog_title,
                                message = resources.getString(R.string.document_file_explorer_dialog_message, it.name),
                                positiveText = R.string.common_confirm_button,
                                positiveOnClickListener = { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    onFilePicked(it)
                                },
                                negativeText = R.string.common_button_cancel,
                                negativeOnClickListener = { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                }
                        )
                    }
                }
            }

            // Returns the path under INTENT_TAG_FILE_PICKED with RESULT_OK and closes the
            // activity.
            private fun onFilePicked(file: File) {
                val intent = Intent()
                intent.putExtra(INTENT_TAG_FILE_PICKED, file.absolutePath)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        })
        setPresenter(object : PaginatedListContract.Presenter<File> {

            override var lastPage: Page? = null

            override val pageLoaded: Int = 0

            override fun loadData(nameText: String) {}

            // Filters are ignored; every call re-reads the folder from disk.
            override fun loadData(filters: List<ListFilter>?) {
                files.clear()
                files.addAll(getFilesFromPath(parentFolder))
                // ".." is added only for a directory other than the storage root, so the root list
                // never offers a way up.
                File(parentFolder).takeIf { it.isDirectory && it.absolutePath != rootDevicePath }?.also {
                    files.add(0, File(".."))
                }

                // This runs after ".." is added, so a subfolder with no children still lists ".."
                // and is not shown as empty.
                setEmptyListVisibility(files.isEmpty())
                // Only entries that are files are counted; folders do not add to the title count.
                setListTitle(files.count { it.isFile }, R.string.document_explorer_count_title)
                activity?.title = parentFolder
                notifyList(files)
            }

            override fun resetPaging() {}

            override fun deleteItems(items: List<File>) {}
        })
    }

    /**
     * listFiles gives null for a non-directory or unreadable path, which becomes an empty list. By
     * default, names starting with "." are hidden and both files and folders are kept.
     */
    fun getFilesFromPath(path: String, showHiddenFiles: Boolean = false, onlyFolders: Boolean = false) =
        File(path).listFiles().orEmpty()
            .filter { showHiddenFiles || !it.name.startsWith(".") }
            .filter { !onlyFolders || it.isDirectory }

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())

        private const val INTENT_TAG_PARENT_FOLDER = "parentFolder"
        private const val ARG_OPENED_AS_PARENT = "openedAsParent"
        const val INTENT_TAG_FILE_PICKED  = "FILE_PATH_PICKED"

        /**
         * Stores the folder path (null allowed) and turns off multi-select in the arguments
         * bundle.
         */
        fun newInstance(parentFolder: String?): FileExplorerFragment {
            val fragment = FileExplorerFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_TAG_PARENT_FOLDER, parentFolder)
            bundle.putBoolean("EXTRA_MULTI_SELECT_ENABLED", false)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/*
 * Shows one store bucket as a paged list of folders and files under a starting path, and uploads a
 * picked local file into that path. onCreate reads tenant, bucket and path from the arguments,
 * then installs an adapter and a presenter that share the `resources` list: the presenter fills it
 * from the store query, and the adapter indexes it on each click. Opening a folder hands a URI to
 * StoreActionHandler, and opening a file starts a download dialog. The floating button checks
 * login and storage permissions, then offers document, camera or gallery. The chosen file comes
 * back through onActivityResult, is uploaded, and the list reloads from its first page.
 */
package com.jalrilio.openbleam.features.document

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.apollographql.apollo.api.Input
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.document.explorer.file.FileExplorerActivity
import com.jalrilio.openbleam.features.image.ImagePicker
import com.jalrilio.openbleam.features.image.ImagePickerCallback
import com.jalrilio.openbleam.features.image.ImageUtils
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.Pagination
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceSort
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.SortDirection
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.store.Resource
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.store.OpenBleamStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder

/**
 * Open, so other screens can subclass it. It inherits the list UI, filters and loading indicators
 * from PaginatedListFragment.
 */
open class DocumentExplorerFragment: PaginatedListFragment<Resource>() {
    
    companion object {
        
        private val LOG = Adele.getLogger(this.toString())
        
        /**
         * Packs the three values into arguments under the keys onCreate reads back. A null bucket
         * later maps to the documents bucket, and `within` gains a trailing slash if it lacks one.
         */
        fun newInstance(tenant: String?, within: String, bucket: String?): DocumentExplorerFragment {
            val bundle = Bundle()
            bundle.putString("tenant", tenant)
            bundle.putString("path", within)
            bundle.putString("bucket", bucket)
            val fragment = DocumentExplorerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    
    /**
     * Assigned in onCreate before the adapter or presenter exists, so every query, delete and
     * upload sees it set.
     */
    lateinit var bucket: OpenBleamStore.BucketIds
    /**
     * Assigned only in onCreate, to pathRoot. Opening a folder builds a URI instead of changing
     * it.
     */
    var pathCurrent: String? = null
        get
        private set
    var pathRoot: String? = null
        get
        private set
    var tenant: String? = null
        get
        private set
    /**
     * Rows the adapter's click handler reads by position. Each successful load clears and refills
     * it, so positions follow the latest notifyList.
     */
    val resources = mutableListOf<Resource>()
    
    /**
     * Created on the first file-selection dialog and reused after that. Until then, image results
     * reaching onActivityResult are dropped by the null-safe call.
     */
    private var imagePicker: ImagePicker? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        tenant = arguments?.getString("tenant")
        bucket = toBucketId(arguments?.getString("bucket"))
        // Ensures a trailing slash so later concatenations such as path plus basename stay well
        // formed. For example, "docs" becomes "docs/".
        pathRoot = arguments?.getString("path")?.toWithinPath()
        pathCurrent = pathRoot
        
        adapter = object : GenericAdapter<Resource>(requireContext()) {
            
            // Folders and other resources use separate row layouts. getViewHolder receives the
            // matching view type.
            override fun getLayoutId(position: Int, obj: Resource): Int {
                return if (obj.isFolder) {
                    R.layout.document_explorer_folder_view
                } else {
                    R.layout.document_explorer_resource_view
                }
            }
            
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ResourceViewHolderFactory.create(view, viewType)
            }
            
            // A folder click opens a URI for the child folder, and any other click downloads the
            // resource through its link.
            override fun onItemClick(position: Int) {
                resources[position].let { resource ->
                    if (resource.isFolder) {
                        // With pathCurrent "/a/" and basename "b", the child path is "/a/b/".
                        var path = "${pathCurrent}${resource.basename}/"
                        
                        // URLEncoder writes spaces as "+", which the next line turns into "%20". A
                        // literal "+" was already encoded as "%2B", so it is not affected.
                        // Example: "/a/my docs/" becomes "%2Fa%2Fmy%20docs%2F".
                        path = URLEncoder.encode(path, "UTF-8")
                        path = path.replace("+", "%20")
                        
                        // The query parameter names match the argument keys that newInstance
                        // stores. Only path and bucket name are URL-encoded; tenant is inserted
                        // unchanged.
                        val uri = Uri.parse(
                                String.format(
                                        "%s://%s?tenant=%s&path=%s&bucket=%s",
                                        "fusion",
                                        "folder",
                                        tenant,
                                        path,
                                        URLEncoder.encode(bucket.bucketName, "UTF-8")
                                )
                        )
                        
                        val handler = StoreActionHandler.get(activity as AppCompatActivity)
                        handler.execute(uri)
                        
                    } else {
                        // The target file is set and execute is called before the dialog is
                        // attached to the activity's fragment manager.
                        val alertDialog = DocumentDownloadFragment.newInstance()
                        alertDialog.initTargetFile(activity, resource.linkHref, resource.basename)
                        alertDialog.execute()
                        alertDialog.show(activity!!.supportFragmentManager, "document_download_fragment")
                    }
                }
            }
        }
        
        presenter = object : PaginatedListContract.Presenter<Resource> {
            
            // pageLoaded is the page index sent with the next query. lastPage is the page info
            // from the last successful response, and null means nothing has loaded since the last
            // reset.
            override var pageLoaded: Int = 0
            override var lastPage: Page? = null
            
            override fun resetPaging() {
                pageLoaded = 0
                lastPage = null
            }
            
            // Swaps any MainNameFilter in filtersFromUser for one holding nameText. The loop walks
            // a copy so removing from the live list does not disturb it. An existing filter is
            // replaced only when the text is non-empty. When none existed, one is added even for
            // empty text. When filtersFromUser is null, nothing is added and null is passed on.
            override fun loadData(nameText:String) {
                LOG.i("nameText: ${nameText}")
                
                var isExistenceFilter = false
                filtersFromUser?.let {
                    for (filter in it.toList()) {
                        if (filter is MainNameFilter) {
                            isExistenceFilter = filtersFromUser?.remove(filter)!!
                            if (!nameText.isEmpty()) {
                                filtersFromUser?.add(MainNameFilter(nameText))
                            }
                        }
                    }
                }
                if (!isExistenceFilter) {
                    filtersFromUser?.add(MainNameFilter(nameText))
                }
                loadData(filtersFromUser)
            }
            
            
            
            // Returns early once the last page reported no next page, so fetching again needs
            // resetPaging first.
            override fun loadData(filters: List<ListFilter>?) {
                if (lastPage != null && !lastPage!!.hasNext) {
                    return
                }
                // Takes the text of the last MainNameFilter in the list. That filter's text must
                // be non-null.
                var name =  ""
                filters?.let { it ->
                    for (filter in it) {
                        if (filter is MainNameFilter) {
                            name = filter.text!!
                        }
                    }
                }
                
                var withinPath: String?
                withinPath       = pathCurrent
                val resourceFilters = mutableListOf<ResourceFilter>()
                
                // The name filter is always added, even when the name is empty.
                resourceFilters.addAll(listOf(
                    ResourceFilter(nameLike = Input.fromNullable(name))
                ))
                
                // A non-blank name drops the folder restriction and adds the name filter a second
                // time. Otherwise a directory filter is added, built by appending "blank" to
                // pathCurrent, so "/a/" gives "/a/blank".
                if (name.isNotBlank()) {
                    // a search spans every folder, so the query is not restricted to the current one
                    withinPath = null
                    resourceFilters.addAll(listOf(
                            ResourceFilter(nameLike = Input.fromNullable(name))
                    ))
                } else {
                    resourceFilters.addAll(listOf(
                            ResourceFilter(directory = Input.fromNullable("${pathCurrent}blank")),
                    ))
                }
                
                // Requests page pageLoaded with 500 items, within withinPath, matching any of the
                // collected filters, sorted ascending. The request runs on the io scheduler, and
                // its results are handled on the main thread.
                OpenBleamStore.getInstance()
                        .getResources(
                                tenant,
                                bucket,
                                ResourceQuery(
                                        Input.fromNullable(Pagination(Input.fromNullable(pageLoaded), Input.fromNullable(500))),
                                        Input.fromNullable(withinPath),
                                        Input.fromNullable(ResourceFilter(or = Input.fromNullable(resourceFilters))),
                                        Input.fromNullable(arrayListOf(ResourceSort(direction = Input.fromNullable(SortDirection.ASC))))
                                )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { setLoadingIndicator(true) }
                        .doOnError {
                            LOG.e(it)
                            // This list is always empty, so the empty-state view is shown and the
                            // list displays no rows. The `resources` list itself is left as it
                            // was.
                            val emptyResources = ArrayList<Resource>()
                            setEmptyListVisibility(emptyResources.isEmpty())
                            notifyList(emptyResources)
                            showDialogOnError(it)
                        }
                        .doOnSuccess { response ->
                            lastPage = response.page
                            setListTitle(lastPage!!, R.string.document_explorer_count_title)
                            resources.clear()
                            response.folders?.let { resources.addAll(it) }
                            response.resources?.let { resources.addAll(it) }
                            LOG.d("resources: %d", resources.size)

                            // The empty-state text depends on whether the result came from a name
                            // search or from plain folder browsing.
                            if (name.isBlank()) {
                                setEmptyListText(R.string.document_explorer_folder_empty)
                            } else {
                                setEmptyListText(R.string.document_explorer_search_empty)
                            }
                            setEmptyListVisibility(resources.isEmpty())
                            activity?.title = getCurrentFolderName()
                            notifyList(resources)
                            // Advances past the page just returned, for example from start 0 to 1.
                            // An empty result leaves pageLoaded unchanged.
                            if (!resources.isEmpty()) {
                                pageLoaded = response.page.start + 1
                            }
                        }
                        .doFinally { setLoadingIndicator(false) }
                        .subscribe()
            }
            
            // Builds an OR of exact-name filters, one per selected item. Nothing is deleted until
            // the user confirms. On success the list reloads from the first page and
            // multi-selection ends.
            override fun deleteItems(items: List<Resource>) {
                LOG.d()
                val resourceFilters = mutableListOf<ResourceFilter>()
                for (item in items) {
                    resourceFilters.add(ResourceFilter(
                        name = Input.fromNullable(item.name),
                    ))
                }
                DialogUtils.showAlert(
                    context,
                    R.string.document_delete_dialog_title,
                    R.string.document_delete_dialog_message,
                    R.string.common_button_confirm,
                    { di, i ->
                        OpenBleamStore.getInstance().deleteResources(
                            bucket,
                            ResourceFilter (
                                or = Input.fromNullable(resourceFilters)
                            ),
                            true
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { setLoadingIndicator(true) }
                            .doOnError {
                                LOG.e(it)
                                showDialogOnError(it)
                            }
                            .doOnSuccess {
                                presenter?.resetPaging()
                                presenter?.loadData()
                                undoMultiSelection()
                            }
                            .doFinally { setLoadingIndicator(false) }
                            .subscribe()
                    },
                    R.string.common_button_cancel,
                    { di, i ->
                        di.dismiss()
                    }
                )
                
            }
            
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uploads need a signed-in user and a pathRoot. Otherwise the button shows an unauthorized
        // alert, or does nothing when pathRoot is null.
        onFabClick(View.OnClickListener {
            if (!OpenBleamServices.isUserAuthenticated()) {
                DialogUtils.showAlert(context,
                        com.jalrilio.openbleam.features.core.R.string.error_unauthorized_title,
                        com.jalrilio.openbleam.features.core.R.string.error_unauthorized_message)
            } else {
    
                pathRoot?.let {
                    Dexter.withContext(activity)
                            .withPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                            .withListener(object : MultiplePermissionsListener {
                                // The report is not inspected, so the selection dialog opens
                                // whether or not the permissions were granted.
                                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                    LOG.d()
                                    showSelectionFilesDialog(activity)
                                }
                    
                                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
                                    LOG.d()
                                    // Continues to the system prompt without showing a custom
                                    // rationale first.
                                    token?.continuePermissionRequest()
                                }
                    
                            }).check()
                }
            }
        })
    }
    
    /**
     * Keeps the floating button shown only while this fragment is the visible page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setFabButtonVisibility(isVisibleToUser)
    }
    
    override fun onStart() {
        super.onStart()
        setFabButtonVisibility(true)
    }
    
    /**
     * Only successful results are handled. 401 is the code used to start FileExplorerActivity and
     * carries the picked path. 402 and 403 are the codes given to ImagePicker, so those results
     * are forwarded to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                401 -> {
                    uploadToStore(data?.getStringExtra("FILE_PATH_PICKED"))
                }
                402 -> {
                    imagePicker?.onActivityResult(requestCode, resultCode, data)
                }
                403 -> {
                    imagePicker?.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
    
    /**
     * A null path is ignored, and a path to a missing file shows a generic error toast.
     */
    private fun uploadToStore(filePath: String?) {
        if (filePath != null) {
            val file = File(filePath)
            
            if (!file.exists()) {
                Toast.makeText(
                        activity,
                        R.string.error_unknown_message,
                        Toast.LENGTH_LONG
                ).show()
                
            } else {
                // The remote name is pathRoot plus the local file name, so "docs/" and "a.pdf"
                // give "docs/a.pdf".
                val fileFullName = pathRoot + file.name
                LOG.d("fileFullName: $fileFullName")
                
                // The download dialog is reused in upload mode. It is shown when the upload
                // subscribes and updated as progress arrives.
                val alertDialog = DocumentDownloadFragment.newInstance()
                alertDialog.initForUpload(activity, file.name)
                
                OpenBleamStore.getInstance().upload(bucket, file, fileFullName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe {
                            LOG.d()
                            alertDialog.show(activity!!.supportFragmentManager, "document_download_fragment")
                           
                        }
                        .doOnNext {
                            LOG.d()
                            // Progress arrives as Float values, and only values from 1 to 99 are
                            // shown. For example, 42.7 shows as 42 with "42%", while 0 and 100 are
                            // skipped.
                            if (it is Float) {
                                val progress = it.toInt()
                                if (progress in 1..99) {
                                    alertDialog.onStateDownloading(progress, "$progress%")
                                }
                            }
                        }
                        .doOnComplete {
                            LOG.d()
                            alertDialog.hide()
                            Toast.makeText(
                                    activity,
                                    "${file.name} uploaded!",
                                    Toast.LENGTH_LONG
                            ).show()
                            // After an upload, paging restarts so the new file shows up on a fresh
                            // first page.
                            presenter?.resetPaging()
                            presenter?.loadData()
                        }
                        .doOnError {
                            LOG.e(it)
                            alertDialog.onError(it)
                        }
                        .subscribe()
            }
        }
    }
    
    /**
     * Splits the path and drops its first and last pieces. "/a/b/c/" gives [a, b, c], so the title
     * is "c". "/a/b/" gives [a, b], which is not more than two, so the default title is used. A
     * null path also gives the default title.
     */
    fun getCurrentFolderName(): String {
        return pathCurrent?.split("/")
                ?.drop(1)
                ?.dropLast(1)
                ?.let {
                    if (it.size > 2) {
                        it.last()
                    } else {
                        getString(com.jalrilio.openbleam.services.store.R.string.document_explorer_title)
                    }
                } ?: getString(com.jalrilio.openbleam.services.store.R.string.document_explorer_title)
    }
    
    /**
     * Dialog item indices follow the order of `labels`: 0 opens the file explorer, 1 the camera
     * and 2 the gallery. A null activity shows nothing.
     */
    fun showSelectionFilesDialog(activity: Activity?) {
        activity?.let {
            val builder = MaterialAlertDialogBuilder(activity)
            builder.setTitle(R.string.file_picker_dialog_title)
            val labels = arrayOf(
                    activity.getString(R.string.file_picker_select_document),
                    activity.getString(R.string.file_picker_select_camera),
                    activity.getString(R.string.file_picker_select_gallery)
            )
            
            if (imagePicker == null) {
                imagePicker = ImagePicker(activity, 402, 403)
                imagePicker?.setCallback(object : ImagePickerCallback {
                    override fun onUrisSelected(uris: List<Uri>) {
                        // Only the first selected image is uploaded. Its content Uri is converted
                        // to a file path before upload.
                        val image = uris[0]
                        uploadToStore(ImageUtils.getRealPathFromContentURI(requireContext(), image))
                    }
                    
                    // Base64 output is not used, because uploads go by file path.
                    override fun onBase64ImageEncoded(index: Int, base64: String) {}
                })
            }
            
            builder.setItems(labels) { dialog, item ->
                when (item) {
                    0 -> {
                        val intent = Intent(requireContext(), FileExplorerActivity::class.java)
                        activity.startActivityForResult(intent, 401)
                    }
                    1 -> {
                        imagePicker?.takePhotoFromCamera()
                    }
                    2 -> {
                        imagePicker?.choosePhotoFromGallery()
                    }
                }
            }
            
            // Skips showing the dialog when the activity is already finishing.
            if (!activity.isFinishing)
                builder.show()
        }
    }
    
    private fun String.toWithinPath(): String {
        return if (this.last().toString() != "/") "$this/" else this
    }
    
    /**
     * A missing bucket name falls back to the documents bucket. Any other name is looked up with
     * getByName.
     */
    private fun toBucketId(name: String?): OpenBleamStore.BucketIds {
        return if (name == null) {
            OpenBleamStore.BucketIds.documents
        } else {
            OpenBleamStore.BucketIds.getByName(name)
        }
    }
}

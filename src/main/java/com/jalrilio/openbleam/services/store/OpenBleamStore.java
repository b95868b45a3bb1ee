/*
 * Gives the app one lazily created client for the store service. It builds bucket, file and image
 * URLs from the server endpoint, and lists and deletes resources through Apollo GraphQL calls
 * wrapped in RxJava Singles. Query results are mapped into a ResourcesResponse. Downloads go
 * through FileDownloader with a bearer token when one is stored, and uploads send a multipart
 * request carrying a hand-built GraphQL mutation. FileDownloader and the notification channels are
 * set up once, when the first getInstance call constructs the instance, so the
 * LastModifiedStrategy passed on that call is the one that stays in effect.
 */
package com.jalrilio.openbleam.services.store;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.rx2.Rx2Apollo;
import com.jalrilio.filedownloader.Callback;
import com.jalrilio.filedownloader.FileDownloadTask;
import com.jalrilio.filedownloader.FileDownloader;
import com.jalrilio.filedownloader.LastModifiedStrategy;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.DeleteResourcesMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.FindResourcesQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment.FolderFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment.ResourceFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.CustomType;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceQuery;
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.data.model.MetadataAttribute;
import com.jalrilio.openbleam.services.common.data.model.store.Resource;
import com.jalrilio.openbleam.services.common.data.response.Page;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.DateUtils;
import com.jalrilio.openbleam.services.common.utils.Utils;
import com.jalrilio.openbleam.services.store.data.response.ResourcesResponse;
import com.jalrilio.openbleam.services.store.utils.StoreNotificationUtils;
import com.jalrilio.openbleam.services.store.utils.UploadResourceUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Plugs into the base services class by supplying the "store" subdomain and registering its own
 * custom scalar adapter.
 */
public class OpenBleamStore extends OpenBleamServices implements OpenBleamStoreContract {

    /**
     * Bucket identifiers
     */
    public enum BucketIds {
        /**
         * Every bucket name starts with "#". getFileUrl adds the "#" when it is missing, and
         * getBucketUrl strips it again.
         */
        assetDocument("#asset-document"),
        assetPicture("#asset-picture"),
        avatar("#avatar"),
        bleamAssets("#bleam-model-asset"),
        coverAssets("#cover-template-asset"),
        coverDesign("#cover-design"),
        coverTemplate("#cover-template"),
        documents("#document"),
        /**
         * The leading underscore is needed because import is a reserved Java keyword.
         */
        _import("#import"),
        formDataAsset("#form-data-asset");

        /**
         * Holds the "#"-prefixed value that getBucketName returns and that getByName matches
         * against.
         */
        public String name;

        BucketIds(String name) {
            this.name = name;
        }

        public String getBucketName() {
            return this.name;
        }

        /**
         * Performs a linear scan with exact string equality, "#" included, and returns null when
         * nothing matches. For example, getByName("#avatar") gives avatar, while
         * getByName("avatar") gives null.
         */
        public static BucketIds getByName(String name) {
            for (BucketIds value : BucketIds.values()) {
                if (value.name.equals(name)) {
                    return value;
                }
            }
            return null;
        }

    }

    /**
     * Logger
     */
    private static final Logger LOG = Adele.getLogger(OpenBleamStore.class.getName());

    /**
     * Constants
     */
    private static final String SEPARATOR = "/";
    /**
     * Path segment placed between the server endpoint and the bucket id in getBucketUrl.
     */
    private static final String STORE_DATA_URI = "/store/data/";
    /**
     * Start of the tenant-qualified bucket URI built by getBucketURIById.
     */
    private static final String NXRN_ID_BUCKET_PREFIX = "nx:bucket:";

    /**
     * Members
     */
    @SuppressLint("StaticFieldLeak") protected static OpenBleamStore INSTANCE = null;

    /**
     * Singleton
     * Default lastModifiedStrategy: LastModifiedStrategy.HEADER
     */
    public static synchronized OpenBleamStore getInstance() {
        // Once INSTANCE exists, later calls return it unchanged.
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamStore(LastModifiedStrategy.HEADER);
        }
        return INSTANCE;
    }

    /**
     * Singleton
     */
    public static synchronized OpenBleamStore getInstance(LastModifiedStrategy lastModifiedStrategy) {
        // When an instance already exists, the lastModifiedStrategy argument is ignored and the
        // existing instance is returned.
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamStore(lastModifiedStrategy);
        }
        return INSTANCE;
    }

    /**
     * Constructor
     */
    private OpenBleamStore(LastModifiedStrategy lastModifiedStrategy) {
        // Uses the application context held by the base class to initialise the downloader and the
        // notification channels. This runs only once, because the constructor runs only once.
        FileDownloader.initialize(sAppContext, lastModifiedStrategy, false);
        StoreNotificationUtils.createNotificationChannels(sAppContext);
    }

    /**
     * Registers the adapter Apollo uses for the NXRN custom scalar type.
     */
    @Override protected void addCustomTypeAdapters() {
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.NXRN, ApolloCustomTypeAdapters.INSTANCE.NXRN());
    }

    /**
     * Builds the bucket URI from the NXRN prefix, the tenant and the bucket name
     */
    private URI getBucketURIById(BucketIds bucketIds) {
        // No separator is added, so the bucket name's "#" joins the parts. With tenant "t1",
        // documents becomes "nx:bucket:t1#document".
        return URI.create(NXRN_ID_BUCKET_PREFIX + getTenant() + bucketIds.getBucketName());
    }

    @Override
    public String getFileUrl(String bucketId, String filename) {
        LOG.i();
        Utils.checkNotNull(bucketId, "bucketId parameter cannot be null");
        Utils.checkNotNull(filename, "fileName parameter cannot be null");
        // Worked trace: getFileUrl("avatar", "a.png") becomes "#avatar", which getBucketUrl strips
        // again, producing endpoint + "/store/data/avatar/name/a.png". The filename is appended as
        // given, with no encoding.
        if (!bucketId.startsWith("#")) {
            bucketId = "#" + bucketId;
        }
        StringBuffer fileUrl = new StringBuffer(getBucketUrl(bucketId));
        fileUrl.append("/name/");
        fileUrl.append(filename);
        LOG.d("getFileUrl > fileUrl: %s", fileUrl);
        return fileUrl.toString();
    }

    @Override
    public String getBucketUrl(String bucketId) {
        LOG.i();
        Utils.checkNotNull(bucketId, "bucketId parameter cannot be null");
        if (bucketId.startsWith("#")) {
            // replace removes every "#" in the id, not only the leading one.
            bucketId = bucketId.replace("#", "");
        }
        StringBuffer fileUrl = new StringBuffer();
        fileUrl.append(getServerEndpoint());
        fileUrl.append(STORE_DATA_URI);
        fileUrl.append(bucketId);
        LOG.d(String.format("getBucketUrl > fileUrl: %s", fileUrl));
        return fileUrl.toString();
    }

    @Override
    public String getImageUrl(String fileUri, URI workspaceId) {
        LOG.i();
        Utils.checkNotNull(fileUri, "fileUri parameter cannot be null");
        Utils.checkNotNull(workspaceId, "workspaceId parameter cannot be null");
        // Only paths starting with "/" are rewritten, and any other string is returned unchanged.
        if (!fileUri.startsWith(SEPARATOR)) {
            return fileUri;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("workspace");
            builder.append(SEPARATOR);
            // The workspace id is URL-encoded so it fits into a single path segment. Example:
            // fileUri "/img/a.png" with workspace "ws1" gives endpoint +
            // "/store/data/document/name/workspace/ws1/img/a.png".
            builder.append(URLEncoder.encode(workspaceId.toString(), "UTF-8"));
            builder.append(fileUri);
            String bucketUrl = BucketIds.documents.getBucketName();
            return getFileUrl(bucketUrl, builder.toString());
        } catch (UnsupportedEncodingException e) {
            // Java guarantees that UTF-8 is supported, so this branch is not expected to run. If
            // it does, the caller gets null.
            return null;
        }
    }

    @Override
    public Single<ResourcesResponse> getResources(String workspaceId, BucketIds bucketId, ResourceQuery resourceQuery) {
        LOG.i();
        Utils.checkNotNull(bucketId, "bucketId parameter cannot be null");
        // The query receives the bare bucket name (for example "#document") as its URI, whereas
        // deleteResources passes the tenant-qualified URI.
        URI bucketIdUri = URI.create(bucketId.getBucketName());
        // Nothing is sent until the Single is subscribed, and each subscription builds a new
        // client and query. Input.fromNullable allows resourceQuery to be null. The observer
        // receives the emitter so that failures reach the subscriber as
        // OpenBleamServicesException.
        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain(), workspaceId)
                        .build()
                        .query(new FindResourcesQuery(bucketIdUri, Input.fromNullable(resourceQuery))))
                .subscribe(new OpenBleamResponseObserver<FindResourcesQuery.Data, ResourcesResponse>(emitter, OpenBleamServicesException.class) {
                    @Override public void onResponseSuccess(FindResourcesQuery.Data data) {
                        // Converts the GraphQL data into the app's model through
                        // fromFindResourcesQuery.
                        emitter.onSuccess(fromFindResourcesQuery(data));
                    }
                }));
    }

    @Override
    public Single<ResourcesResponse> getResources(BucketIds bucketId, ResourceQuery resourceQuery) {
        LOG.i();
        Utils.checkNotNull(bucketId, "bucketId parameter cannot be null");
        // Passes a null workspaceId on to the base client builder.
        return getResources(null, bucketId, resourceQuery);
    }

    @Override public FileDownloadTask download(Resource resource, String filename, Callback callback) {
        LOG.i();
        Utils.checkNotNull(resource, "resource parameter cannot be null");
        Utils.checkNotNull(filename, "targetFileName parameter cannot be null");
        Utils.checkNotNull(callback, "callback parameter cannot be null");
        // Downloads from the resource's link href, which fromFindResourcesQuery fills in from the
        // query's link field.
        return download(resource.getLinkHref(), filename, callback);
    }

    @Override
    public FileDownloadTask download(String link, String filename, Callback callback) {
        LOG.i();
        Utils.checkNotNull(link, "link parameter cannot be null");
        Utils.checkNotNull(filename, "targetFileName parameter cannot be null");
        Utils.checkNotNull(callback, "callback parameter cannot be null");
        FileDownloadTask downloadTask = FileDownloader.downloadFile(link, filename);
        // Adds an Authorization header only when a non-empty access token is stored, so without a
        // token the request is sent unauthenticated.
        String accessToken = getPreference("accessToken", null);
        if (!TextUtils.isEmpty(accessToken)) {
            downloadTask.addHeader("Authorization", String.format("Bearer %s", accessToken));
        }
        // The download is started before the task is returned, so the caller receives a task that
        // is already running.
        downloadTask.execute(callback);
        return downloadTask;
    }

    @Override public File downloadFromCache(String fileUrl) {
        LOG.i();
        Utils.checkNotNull(fileUrl, "name parameter cannot be null");
        // Returns whatever FileDownloader holds for this URL, without starting a download.
        return FileDownloader.getFile(fileUrl);
    }

    @Override
    public Observable<Object> upload(BucketIds bucketId, File attachment, String filename) {
        LOG.i();
        Utils.checkNotNull(bucketId, "bucket parameter cannot be null");
        Utils.checkNotNull(attachment, "file parameter cannot be null");
        Utils.checkNotNull(filename, "filename parameter cannot be null");
        // The upload runs only on subscription, and each new subscription rebuilds the request and
        // uploads again.
        return Observable.create(emitter -> {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // The MIME type is guessed from the attachment's own name, not from the filename
            // argument, with a fallback to application/octet-stream. For example, "photo.jpg"
            // gives image/jpeg.
            String contentType = URLConnection.guessContentTypeFromName(attachment.getName());
            if (contentType == null) contentType = "application/octet-stream";
            // Uses the part name "assetPicture" for every bucket. It must match the partName in
            // the mutation, while the filename argument becomes the multipart file name.
            builder.addFormDataPart("assetPicture", filename,
                    RequestBody.create(attachment, MediaType.parse(contentType)));
            // Graphql creating mutation
            String operation = "{ \"query\": \"mutation { storeResource(input: { bucketId: \\\""
                    + bucketId.getBucketName()
                    + "\\\" partName: \\\""
                    + "assetPicture"
                    + "\\\" detectMediaType: true overwrite: true }) "
                    + "{ resource { name link(options: {downloadMode: OPEN}) { href } } } }\" }";
            // The mutation above is a JSON body whose backslash-escaped quotes become GraphQL
            // string literals. The bucket name is inserted with its "#", overwrite is set to true
            // so an existing resource with the same name is replaced, and the request asks for the
            // new resource's name and open-mode link.
            LOG.d("mutation: %s", operation);
            // OkHttp treats a zero timeout as no timeout, so long uploads are not cut off. This
            // setting applies only to the client built here.
            OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder().readTimeout(0, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .connectTimeout(0, TimeUnit.SECONDS);
            // Gathers the client, the store GraphQL URL for the current tenant, the operation, the
            // multipart parts and the emitter. upload() then sends the request, with the emitter
            // passed in as the subscriber.
            UploadResourceUtils.Builder uploadResourcesUtilBuilder = new UploadResourceUtils.Builder();
            UploadResourceUtils uploadResourcesUtils = uploadResourcesUtilBuilder.okHttpClient(okHttpClientBuilder.build())
                    .graphQlUrl(getGraphQlUrl(getSubDomain(), getTenant()))
                    .mutation(operation)
                    .multipartBody(builder)
                    .subscriber(emitter)
                    .build();
            // Sending request
            uploadResourcesUtils.upload();
        });
    }

    /**
     * Targets the tenant-qualified bucket URI. recursive is wrapped with Input.fromNullable before
     * being sent.
     */
    @Override public Single<Object> deleteResources(BucketIds bucketId, ResourceFilter resourceFilter, boolean recursive) {
        LOG.d();
        Utils.checkNotNull(bucketId, "bucketId parameter cannot be null");
        Utils.checkNotNull(resourceFilter, "resourceFilter parameter cannot be null");
        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new DeleteResourcesMutation(
                                getBucketURIById(bucketId), resourceFilter, Input.fromNullable(recursive))))
                .subscribe(new OpenBleamResponseObserver<DeleteResourcesMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override public void onResponseSuccess(DeleteResourcesMutation.Data data) {
                        // The mutation's payload is ignored, and the placeholder value only
                        // signals that the delete succeeded.
                        emitter.onSuccess(OpenBleamServices.IrrelevantType.INSTANCE);
                    }
                }));
    }

    /**
     * Utils : mapping
     */

    final ResourcesResponse fromFindResourcesQuery(FindResourcesQuery.Data data) {
        // Builds the page first, then the folders and the resources. Each list is set only when
        // the response contains it, otherwise the ResourcesResponse keeps its own default.
        ResourcesResponse resources = new ResourcesResponse();
        // page
        FindResourcesQuery.Page gqlPage = data.getResources().getPage();
        // Copies the paging fields start, total, totalPages and hasNext.
        Page page = new Page.Builder().start(gqlPage.getStart())
                .total(gqlPage.getTotal())
                .totalPages(gqlPage.getTotalPages())
                .hasNext(gqlPage.getHasNext())
                .build();
        resources.setPage(page);
        // resources
        FindResourcesQuery.Resources gqlResources = data.getResources();
        if (gqlResources != null) {
            // folders
            if (gqlResources.getFolders() != null) {
                List<Resource> folders = new ArrayList<>();
                for (FindResourcesQuery.Folder folder : gqlResources.getFolders()) {
                    FolderFragment folderFragment = folder.getFragments().getFolderFragment();
                    // Folders carry only a name and a basename, with no id, dates or link.
                    folders.add(Resource.folder(folderFragment.getName(), folderFragment.getBasename()));
                }
                resources.setFolders(folders);
            }
            // resources
            if (gqlResources.getResources() != null) {
                List<Resource> resourceList = new ArrayList<>();
                for (FindResourcesQuery.Resource res : gqlResources.getResources()) {
                    ResourceFragment resourceFragment = res.getFragments().getResourceFragment();
                    // Creation and last-update dates are converted from UTC date-time values. The
                    // link href stored here is what download(Resource, …) later uses.
                    Resource resource = new Resource(
                            resourceFragment.getId(),
                            resourceFragment.getName(),
                            resourceFragment.getBasename(),
                            resourceFragment.getMd5(),
                            DateUtils.convertUtcDateTimeToDate(resourceFragment.getCreationDate()),
                            DateUtils.convertUtcDateTimeToDate(resourceFragment.getLastUpdateDate()),
                            resourceFragment.getLink().getHref(),
                            resourceFragment.getDisplaySize());

                    // resource metadata
                    if (resourceFragment.getMetadata() != null) {
                        // Metadata attributes are set only when the list is non-null and
                        // non-empty.
                        if (resourceFragment.getMetadata().getAttributes() != null && !resourceFragment.getMetadata().getAttributes().isEmpty()) {
                            List<MetadataAttribute> metadataAttributes = new ArrayList<>();
                            for (ResourceFragment.Attribute attribute : Objects.requireNonNull(resourceFragment.getMetadata()).getAttributes()) {
                                Map<String, String> attributeValues = new HashMap<>();
                                for (ResourceFragment.Value value : attribute.getValues()) {
                                    // The map is keyed by value text with the language as the
                                    // value, so two values with the same text keep only the
                                    // language seen last. For example, "Red"/en followed by
                                    // "Red"/fr leaves {"Red": "fr"}.
                                    attributeValues.put(value.getValue(), value.getLanguage());
                                }
                                metadataAttributes.add(new MetadataAttribute(attribute.getKey(), attributeValues));
                            }
                            resource.setMetadataAttributes(metadataAttributes);
                        }
                    }

                    resourceList.add(resource);
                }
                resources.setResources(resourceList);
            }
        }
        return resources;
    }

    @Override protected String getSubDomain() {
        // The same subdomain feeds both the Apollo client builder and the upload's GraphQL URL.
        return "store";
    }

}

/*
 * Declares the store calls: URL builders for buckets, files and images; paged listings of a
 * bucket's resources; downloads that return a FileDownloadTask reporting to a Callback; uploads;
 * and deletes by filter.
 */
package com.jalrilio.openbleam.services.store;

import com.jalrilio.filedownloader.Callback;
import com.jalrilio.filedownloader.FileDownloadTask;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceQuery;
import com.jalrilio.openbleam.services.common.data.model.store.Resource;
import com.jalrilio.openbleam.services.store.data.response.ResourcesResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.net.URI;

/**
 * The calls of the "store" service (OpenBleamStore).
 */
public interface OpenBleamStoreContract {

    String getFileUrl(String bucketId, String filename);

    String getBucketUrl(String bucketId);

    String getImageUrl(String fileUri, URI workspaceId);

    /**
     * This overload adds a workspace id to the bucket and the query; the next one takes only those
     * two.
     */
    Single<ResourcesResponse> getResources(String workspaceId, OpenBleamStore.BucketIds bucketId, ResourceQuery resourceQuery);

    Single<ResourcesResponse> getResources(OpenBleamStore.BucketIds bucketId, ResourceQuery resourceQuery);

    FileDownloadTask download(Resource resource, String filename, Callback callback);

    FileDownloadTask download(String link, String filename, Callback callback);

    File downloadFromCache(String fileUrl);

    /**
     * Answers an Observable, which may emit more than once, where the listing and delete calls
     * answer a Single.
     */
    Observable<Object> upload(OpenBleamStore.BucketIds bucketId, File attachment, String filename);

    Single<Object> deleteResources(OpenBleamStore.BucketIds bucketId, ResourceFilter resourceFilter, boolean recursive);
}

/*
 * Holds one request's settings and is the bridge a DownloadRunnable reads them from and reports
 * back to. The runnable registers its thread, reads URL, name, folder, headers, queries and
 * strategy, and reports progress and numbered states. Each report is posted to the main-thread
 * handler, where it reaches the callback unless the task was cancelled meanwhile. The flags set by
 * states 1 and 2 are carried into the Result that state 3 builds, so they only count if reported
 * before it.
 */
package com.jalrilio.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One download: runs a {@link DownloadRunnable} on its own thread and hands its states to the
 * callback on the main thread. After {@link #cancel()} nothing more is handed on.
 */
public class FileDownloadTask implements DownloadRunnable.TaskRunnableDownloadMethods {

    private final Context mContext;
    private final String mUrl;
    private final String mName;
    private final String mFolderPath;
    private final List<Header> mHeaders = new ArrayList<>();
    private final List<Query> mQueries = new ArrayList<>();
    /**
     * Both the thread start and every callback run on this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile LastModifiedStrategy mLastModifiedStrategy;
    /**
     * Set by the runnable once it runs, so cancel() can interrupt it. Before that it is null and
     * cancel only sets the flag.
     */
    private volatile Thread mDownloadThread;
    /**
     * Checked on the main thread just before each callback runs, so callbacks already queued are
     * dropped too.
     */
    private volatile boolean mCancelled;
    /**
     * Stored by execute before the thread starts; read only inside posted callbacks.
     */
    private Callback mCallback;
    /**
     * mIsUpdate and mHasChanged are set on the download thread and read there when state 3 builds
     * the Result.
     */
    private boolean mIsUpdate;
    private boolean mHasChanged;

    FileDownloadTask(Context context, String url, String name, String folderPath,
                     LastModifiedStrategy lastModifiedStrategy) {
        mContext = context;
        mUrl = url;
        mName = name;
        mFolderPath = folderPath;
        mLastModifiedStrategy = lastModifiedStrategy;
    }

    public void addHeader(String property, String value) {
        mHeaders.add(new Header(property, value));
    }

    public void setLastModifiedStrategy(LastModifiedStrategy lastModifiedStrategy) {
        mLastModifiedStrategy = lastModifiedStrategy;
    }

    public void execute(Callback callback) {
        mCallback = callback;
        // Started from the main thread's queue: what the caller does in this turn (showing its dialog) comes before the first state.
        mHandler.post(() -> new Thread(new DownloadRunnable(this)).start());
    }

    /**
     * The flag is set before the interrupt, so states reported while the thread winds down are
     * suppressed as well.
     */
    public void cancel() {
        mCancelled = true;
        Thread thread = mDownloadThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void setDownloadThread(Thread currentThread) {
        mDownloadThread = currentThread;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getFolderPath() {
        return mFolderPath;
    }

    @Override
    public List<Header> getHeaders() {
        return mHeaders;
    }

    @Override
    public List<Query> getQueries() {
        return mQueries;
    }

    @Override
    public LastModifiedStrategy getLastModifiedStrategy() {
        return mLastModifiedStrategy;
    }

    @Override
    public void handleProgress(final long total, final long progress) {
        post(() -> mCallback.onProgressUpdate(total, progress));
    }

    /**
     * Mapping: 0 first download, 1 update of an existing file, 2 content changed, 3 finished, 4–7
     * and 10 named errors. 8, 9 and every other number give UNKNOWN.
     */
    @Override
    public void handleDownloadState(int state) {
        switch (state) {
            case 0:
                post(() -> mCallback.onFirstDownloadStart());
                break;
            case 1:
                mIsUpdate = true;
                // getFile only builds the path, so the File names the stored location whether or
                // not it still exists.
                final File oldFile = StorageHelper.getFile(mName, mFolderPath);
                post(() -> {
                    mCallback.onUpdate(oldFile);
                    mCallback.onUpdateStart();
                });
                break;
            case 2:
                // No callback here; this state only marks the Result.
                mHasChanged = true;
                break;
            case 3:
                // Built with mIsUpdate and mHasChanged as they stand now; e.g. an update whose
                // content changed passes true for both.
                final Result result = new Result(mContext, mName, mFolderPath, mIsUpdate, mHasChanged);
                post(() -> mCallback.onFinish(result));
                break;
            case 4:
                fail(FileDownloadError.NO_CONNECTION);
                break;
            case 5:
                fail(FileDownloadError.TIME_OUT);
                break;
            case 6:
                fail(FileDownloadError.NOT_AVAILABLE);
                break;
            case 7:
                fail(FileDownloadError.WRITE_ERROR);
                break;
            case 10:
                fail(FileDownloadError.UNAUTHORIZED);
                break;
            default:
                fail(FileDownloadError.UNKNOWN);
                break;
        }
    }

    private void fail(final FileDownloadError error) {
        post(() -> mCallback.onFailure(error));
    }

    /**
     * mCancelled is tested when the callback runs, not when it is queued, so a cancel after
     * posting still suppresses it.
     */
    private void post(final Runnable runnable) {
        mHandler.post(() -> {
            if (!mCancelled) {
                runnable.run();
            }
        });
    }
}

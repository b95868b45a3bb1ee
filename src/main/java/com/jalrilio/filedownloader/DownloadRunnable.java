/*
 * Performs one download on the thread that runs it, taking the URL, file name, folder, headers and
 * queries from the owning task. When the file already exists it adds a last-modified condition as
 * a header or query, then checks the network, opens a cache output stream, sends a GET and copies
 * a 200 body into the cache while reporting progress. Each outcome is reported to the task as a
 * numeric state through handleDownloadState. The task's thread reference is set at the start and
 * cleared in the finally block, where the streams and connection are also closed.
 */
package com.jalrilio.filedownloader;

import android.content.Context;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

/**
 * Downloads a file into the cache and reports its state and progress to the owning task.
 */
class DownloadRunnable implements Runnable {

    /**
     * The owning task is the only source of input and the only receiver of state and progress.
     */
    final DownloadRunnable.TaskRunnableDownloadMethods mFileDownloadTask;

    /*
    * Methods the owning task implements so that this runnable can read the download
    * parameters and report state and progress.
    */
    interface TaskRunnableDownloadMethods {

        /**
         * Called with the running thread at the start of run and with null at its end.
         */
        void setDownloadThread(Thread currentThread);

        Context getContext();

        String getName();

        /**
         * total is the connection's content length, which is -1 when the server does not give one;
         * progress is the running count of bytes written.
         */
        void handleProgress(long total, long progress);

        String getUrl();

        String getFolderPath();

        /**
         * run may add an If-Modified-Since entry to this list, so it must be modifiable when the
         * file exists and the strategy is HEADER.
         */
        List<Header> getHeaders();

        /**
         * run may add a synchronized_date entry to this list, so it must be modifiable when the
         * file exists and the strategy is QUERY.
         */
        List<Query> getQueries();

        LastModifiedStrategy getLastModifiedStrategy();

        void handleDownloadState(int state);
    }

    /**
     * Creates a runnable that downloads for the given task.
     *
     * @param downloadTask the task providing the download parameters and receiving its state
     */
    DownloadRunnable(DownloadRunnable.TaskRunnableDownloadMethods downloadTask) {
        mFileDownloadTask = downloadTask;
    }

    /*
     * Defines this object's task, which is a set of instructions designed to be run on a Thread.
     */
    public void run() {
        /*
         * Stores the current Thread in the task, so that other threads can examine the Thread.
         */
        mFileDownloadTask.setDownloadThread(Thread.currentThread());
        // Moves the current Thread into the background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Each read copies at most this many bytes.
        final int MAX_LENGTH_MESSAGE = 2048;
        byte bytes[] = new byte[MAX_LENGTH_MESSAGE];

        /*
         * If the file already exists, only asks for changes since its last modification.
         */
        Context context = mFileDownloadTask.getContext();
        String urlString = mFileDownloadTask.getUrl();
        String name = mFileDownloadTask.getName();
        String folderPath = mFileDownloadTask.getFolderPath();
        List<Query> queries = mFileDownloadTask.getQueries();
        List<Header> headers = mFileDownloadTask.getHeaders();
        String endLog = " -- Downloading file:" + name + " on " + Thread.currentThread();
        Logger.d("STARTING" + endLog);
        // An existing file is reported as state 1 and a new one as state 0; only an existing file
        // gets a last-modified condition.
        if (StorageHelper.existsFile(name, folderPath)) {
            Logger.d("UPDATE" + endLog);
            mFileDownloadTask.handleDownloadState(1);
            switch (mFileDownloadTask.getLastModifiedStrategy()) {
                case HEADER:
                    // With this header the server can answer 304, which is reported below as state
                    // 3 without writing any body.
                    headers.add(new Header("If-Modified-Since", StorageHelper.getLastModified(name, folderPath)));
                    break;
                case QUERY:
                    // The added query ends up in the URL built by formatURL.
                    queries.add(new Query("synchronized_date", StorageHelper.getLastModified(name, folderPath)));
                    break;
                default:
                    break;
            }
        } else {
            Logger.d("NEW FILE" + endLog);
            mFileDownloadTask.handleDownloadState(0);
        }

        /*
         * Skips the download when no network is available.
         */
        if (!ApplicationUtil.isNetworkAvailable(context)) {
            // Returns before the cache stream is opened, so no cache file or repository entry is
            // created.
            Logger.e("NO CONNECTION" + endLog);
            mFileDownloadTask.handleDownloadState(4);
            return;
        }

        OutputStream outputStream;
        try {
            // The name is recorded in DownloadingRepository only after the stream opens; the
            // matching delete runs only after a complete 200 copy.
            outputStream = StorageHelper.getCacheOutputStream(context, name);
            DownloadingRepository.insert(name);
        } catch (IOException e) {
            Logger.d("Can't open OutputStream" + endLog);
            mFileDownloadTask.handleDownloadState(7);
            return;
        }

        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;

        try {
            // These checks only log, and Thread.interrupted clears the flag, so an interrupt never
            // stops the download.
            if (Thread.interrupted()) {
                Logger.w("Current thread interrupted...");
            }

            URL url;

            int state;

            /*
             * Starts a GET request and saves the response to the file cache.
             */
            try {
                // A MalformedURLException from here is an IOException and goes to the network
                // check below.
                url = formatURL(urlString, queries);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                addHttpProperties(httpURLConnection, headers);
                // Both the connect and read timeouts are set, so a stalled read fails with a timeout.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                Logger.d("HTTP GET REQUEST url:" + httpURLConnection.getURL() + " Headers:" + headers + endLog);

                // Sends the request, after the method, headers and timeouts have been set.
                state = httpURLConnection.getResponseCode();
                Logger.d("HTTP RESPONSE CODE: " + state + endLog);

                // A 200 response is copied; 401 and 403 give state 10; 304 gives state 3, the same
                // as a finished copy; any other code gives state 6.
                if (state == 200) {
                    Logger.d("DOWNLOAD" + endLog);
                    mFileDownloadTask.handleDownloadState(2);

                    if (Thread.interrupted()) {
                        Logger.w("Current thread interrupted...");
                    }

                    inputStream = httpURLConnection.getInputStream();

                    if (Thread.interrupted()) {
                        Logger.w("Current thread interrupted...");
                    }
                    int contentLength = httpURLConnection.getContentLength();
                    int total = 0;
                    int current = 0;
                    // read can return fewer bytes than the buffer holds, so only current bytes are
                    // written each time.
                    while ((current = inputStream.read(bytes)) != -1) {
                        try {
                            outputStream.write(bytes, 0, current);
                        } catch (IOException e) {
                            mFileDownloadTask.handleDownloadState(7);
                            // The finally block still closes the streams and the connection after
                            // this return.
                            return;
                        }

                        total += current;

                        // With a content length of 5000, reads of 2048, 2048 and 904 report
                        // progress 2048, 4096 and 5000.
                        mFileDownloadTask.handleProgress(contentLength, total);

                        if (Thread.interrupted()) {
                            Logger.w("Current thread interrupted...");
                        }
                    }

                    mFileDownloadTask.handleDownloadState(3);

                    DownloadingRepository.delete(name);

                    Logger.d("FINISH" + endLog);

                } else if (state == 403 || state == 401) {
                    mFileDownloadTask.handleDownloadState(10);
                } else if (state != 304) {
                    mFileDownloadTask.handleDownloadState(6);
                } else {
                    mFileDownloadTask.handleDownloadState(3);
                }
            } catch (SocketTimeoutException e) {
                // Caught before the general IOException clause because SocketTimeoutException is a
                // subclass of it; a connect or read taking over 5000 ms reports state 5.
                Logger.e("TIMEOUT: " + e + endLog);
                mFileDownloadTask.handleDownloadState(5);
            } catch (IOException e) {
                // The network is checked again to tell a lost connection (state 4) from any other
                // I/O failure (state 8).
                if (ApplicationUtil.isNetworkAvailable(context)) {
                    Logger.e("UNKNOWN: " + e + endLog);
                    mFileDownloadTask.handleDownloadState(8);
                } else {
                    Logger.e("NO CONNECTION: " + e + endLog);
                    mFileDownloadTask.handleDownloadState(4);
                }
            }
        } finally {
            // Failures on close are ignored so the remaining cleanup still runs.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // Clearing the interrupt flag keeps an interrupt raised during the download from
            // reaching whatever runs next on this thread.
            mFileDownloadTask.setDownloadThread(null);
            // Clears the thread's interrupt flag
            Thread.interrupted();
        }
    }

    /**
     * Appends '?' and the string form of each query joined by '&', so two queries give
     * "url?q1&q2"; an empty list leaves the URL unchanged.
     */
    private URL formatURL(String stringUrl, List<Query> queries) throws MalformedURLException {
        StringBuilder stringBuilder = new StringBuilder(stringUrl);
        if (!queries.isEmpty()) {
            stringBuilder.append('?');
            for (int i = 0; i < queries.size(); i++) {
                Query query = queries.get(i);
                stringBuilder.append(query);
                if (i < queries.size() - 1) {
                    stringBuilder.append('&');
                }
            }
        }
        return new URL(stringBuilder.toString());
    }

    /**
     * setRequestProperty replaces any earlier value for the same key, so with duplicate headers
     * the last one wins; these calls must come before getResponseCode connects.
     */
    private void addHttpProperties(HttpURLConnection httpURLConnection, List<Header> headers) {
        for (Header header : headers) {
            httpURLConnection.setRequestProperty(header.getProperty(), header.getValue());
        }
    }
}

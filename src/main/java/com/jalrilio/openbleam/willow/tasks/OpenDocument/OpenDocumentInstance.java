/*
 * Shows a fixed layout while a background thread fetches a document and hands it to another app
 * for viewing. The engine evaluates the configured path, and an MD5 of the result names a file
 * under files/docs. If that file already exists it is opened at once; otherwise it is first
 * downloaded with OkHttp. Opening wraps the file in a FileProvider URI with a read grant and then
 * calls engine.back(), so the task leaves itself once the viewer starts. Failures are only logged,
 * and the engine is not moved back then.
 */
package com.jalrilio.openbleam.willow.tasks.OpenDocument;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.WillowFileProvider;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;
import com.jalrilio.openbleam.willow.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class OpenDocumentInstance extends TaskInstance<OpenDocumentConfiguration> {
    private final View view;

    public OpenDocumentInstance(final WillowEngine engine, final Context androidContext, final OpenDocumentConfiguration configuration) {
        super(engine, androidContext, configuration);

        // The download thread starts in the constructor, so fetching begins as soon as the
        // instance is built rather than when its view is shown.
        view = LayoutInflater.from(androidContext).inflate(R.layout.task_open_document, null);
        (new Downloader()).start();
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    class Downloader extends Thread {
        @Override
        public void run() {
            final OpenDocumentBindings bindings = configuration.getBindings();
            final String path = engine.evaluateAsString(bindings.getPath());
            final File docsDirectory = new File(androidContext.getFilesDir(), "docs");
            docsDirectory.mkdirs();
            // The same evaluated path always hashes to the same name, so a later run with that
            // path reuses the saved copy instead of downloading; the .pdf suffix is added whatever
            // the content is.
            final String localFileName = Md5Util.ofString(path) + ".pdf";
            final File localFile = new File(docsDirectory, localFileName);

            if (localFile.isFile()) {
                new Thread() {
                    @Override
                    public void run() {
                        final Uri docUri = FileProvider.getUriForFile(androidContext, WillowFileProvider.getAuthority(androidContext), localFile);
                        final Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                        launchIntent.setDataAndType(docUri, "application/pdf");
                        // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The viewer can read this app-private file only through this grant on the
                        // content URI.
                        launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        androidContext.startActivity(launchIntent);
                        engine.back();
                    }
                }.start();
            } else {
                final Request request = (new Request.Builder()).url(path).build();
                final OkHttpClient client = new OkHttpClient();

                try (final Response execute = client.newCall(request).execute()) {
                    // On a non-2xx status nothing is written, so no cached file is left and the
                    // next run with this path tries the download again.
                    if (!execute.isSuccessful()) {
                        Log.e("willow", "unexpected response status " + execute.code());
                        return;
                    }
                    try (final InputStream body = execute.body().byteStream()) {
                        try (final OutputStream os = new FileOutputStream(localFile)) {
                            IOUtils.copy(body, os);
                        }
                    } catch (final IOException e) {
                        Log.e("willow", "problem while copying the body to the local file", e);
                        // A partly written file would pass the isFile() check on the next run and
                        // be opened as if complete, so it is removed here.
                        localFile.delete();
                        return;
                    }

                    final Uri docUri = FileProvider.getUriForFile(androidContext, WillowFileProvider.getAuthority(androidContext), localFile);
                    final Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setDataAndType(docUri, "application/pdf");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    androidContext.startActivity(launchIntent);
                    engine.back();
                } catch (final IOException e) {
                    // When the request itself fails, neither the viewer nor back() is reached, so
                    // the task stays on its layout.
                    Log.e("willow", "problem while executing the request", e);
                }
            }
        }
    }
}

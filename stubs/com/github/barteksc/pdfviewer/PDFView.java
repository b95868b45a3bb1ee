/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView of android-pdf-viewer: the served fork
 * (com.github.mhiew:android-pdf-viewer) renders through the native pdfium, which cannot load on this host. A plain
 * view with the members the app calls: fromFile(..) configured and load()ed reads the document, counts its pages
 * (its "/Type /Page" objects, else through PDFBox, which reads compressed documents) and tells onError, posted to
 * the main thread after load() as the library's own loading does, when the file is missing or is not a PDF.
 * It draws nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void useBestQuality(boolean bestQuality) {
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            pageCount = 0;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF")) throw new IOException("File not in PDF format: " + file);
                for (Matcher m = PAGE.matcher(text); m.find(); ) pageCount++;
                if (pageCount == 0) {
                    try (PDDocument document = Loader.loadPDF(file)) {
                        pageCount = document.getNumberOfPages();
                    }
                }
            } catch (IOException e) {
                if (onErrorListener != null) new Handler(Looper.getMainLooper()).post(() -> onErrorListener.onError(e));
            }
            invalidate();
        }
    }
}

/*
 * Decodes barcodes from camera data on background threads, taking either raw NV21 preview frames
 * or JPEG pictures and passing the first hit to a TagListener. Each entry point starts at most one
 * worker of its kind at a time; frames that arrive while that worker runs are dropped, not queued.
 * A worker cuts centered strips out of the image, reduces them to luminance and tries ZXing
 * decoding on them, then optional DeTrack preprocessing on the same strip. The shared reader is
 * locked per decode, and delivery is guarded by activeLock so that once active is cleared, neither
 * entry point starts new work.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalrilio.mdk.detrack.DeTrack;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages bar code NV21 and JPEG processing.
 */
class BarcodeProcessor {
    /**
     * Fraction of a frame dimension kept as strip thickness; a 640x480 NV21 frame gives a
     * 160-pixel vertical strip and a 120-pixel horizontal one.
     */
    private final static double FACTOR = 0.25;

    private final TagListener tagListener;
    /**
     * Shared by every worker thread; decodeWithState and reset keep state in the reader, so all
     * use goes through processImage's lock.
     */
    private final MultiFormatReader reader;
    /**
     * Makes the check-and-clear of active atomic across NV21 and JPEG workers, so the listener
     * receives at most one result per processor.
     */
    private final Object activeLock = new Object();
    private final boolean advancedPreprocessing;

    /**
     * True while no worker of that kind is running; the entry point clears it and the worker's run
     * sets it back at its end.
     */
    private volatile boolean rawAvailable;
    private volatile boolean pictureAvailable;
    /**
     * Once cleared after a delivered result, both entry points refuse new work; the shown code
     * only sets it true in the constructor.
     */
    private volatile boolean active;

    BarcodeProcessor(final TagListener tagListener, final List<BarcodeFormat> barcodeFormatList, final boolean advancedPreprocessing) {
        // Create listener
        this.tagListener = tagListener;

        this.advancedPreprocessing = advancedPreprocessing;

        // Create reader
        reader = new MultiFormatReader();
        final Map<DecodeHintType, Object> hintsMap = new HashMap<>();
        hintsMap.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormatList);
        // Restricts decoding to the given formats and asks ZXing to spend more time per image for
        // better accuracy.
        hintsMap.put(DecodeHintType.TRY_HARDER, true);
        reader.setHints(hintsMap);

        rawAvailable = true;
        pictureAvailable = true;
        active = true;
    }

    /**
     * Synchronized so two callers cannot both see rawAvailable as true and start two NV21 workers.
     */
    synchronized void processNv21(final byte[] data, final int width, final int height) {
        if (rawAvailable && active) {
            rawAvailable = false;
            new Nv21DecoderThread(data, width, height).start();
        }
    }

    /**
     * Same single-worker gate as processNv21, with its own flag, so a picture can be decoded while
     * a preview frame is.
     */
    synchronized void processJpeg(final byte[] data) {
        if (pictureAvailable && active) {
            pictureAvailable = false;
            new JpegDecoderThread(data).start();
        }
    }

    /**
     * Treats the first width*height bytes as a grayscale image, binarizes it with HybridBinarizer
     * and decodes under the reader lock; returns null when no barcode is found or decoding rejects
     * the input, and resets the reader in every case so state does not leak into the next call.
     */
    private Result processImage(final byte[] data, final int width, final int height) {
        Result output = null;

        final PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        synchronized (reader) {
            try {
                output = reader.decodeWithState(bitmap);
            } catch (final NotFoundException ignored) {
            } catch (final IllegalArgumentException e) {
                Log.e("willow", e.getMessage(), e);
            } finally {
                reader.reset();
            }
        }

        return output;
    }

    /**
     * PlanarYUVLuminanceSource reads only the leading width*height bytes as luminance, so NV21
     * chroma data after them is ignored; construction failures are logged and yield null.
     */
    private PlanarYUVLuminanceSource buildLuminanceSource(final byte[] data, final int width, final int height) {
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
                    false);
        } catch (final Exception e) {
            Log.w("willow", "problem making source - " + e.getMessage(), e);
        }
        return source;
    }

    /**
     * Fills a 4096-sample float line from the image with DeTrack.barcodeUnwarp, then for each
     * binarizer level converts it to bytes and decodes it as a 4096x1 image, stopping at the first
     * success; returns null if every level fails.
     */
    private Result advancedProcessImage(final byte[] input, final int inputWidth, final int inputHeight) {
        Result output = null;
        final float[] preprocessed = new float[4096];

        DeTrack.barcodeUnwarp(input, inputWidth, inputHeight, preprocessed, preprocessed.length);

        final byte[] postprocessed = new byte[preprocessed.length];

        for (int i = 0; i < DeTrack.barcodeGetBinarizerNLevels(); i++) {
            DeTrack.barcodeBinarize(preprocessed, preprocessed.length, i, postprocessed);

            output = processImage(postprocessed, preprocessed.length, 1);
            if (output != null) {
                break;
            }
        }

        return output;
    }

    /**
     * Tries a vertical strip through the frame centre, transposed so it becomes rows, then a
     * horizontal centre strip, each with plain and then optional advanced decoding.
     */
    private class Nv21DecoderThread extends Thread {
        private final byte[] image;
        private final int imageWidth;
        private final int imageHeight;

        Nv21DecoderThread(final byte[] image, final int imageWidth, final int imageHeight) {
            this.image = image;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public void run() {
            if (reader != null) {
                // Decoding to zxing result
                Result result = null;

                // 1st rotation
                final int plineWidth = imageHeight;
                // For a 640x480 frame: plineHeight is 160, plineWidth is 480 and index is 240, so
                // image columns 240 to 399 are copied.
                final int plineHeight = (int) Math.floor(imageWidth * FACTOR);
                final byte[] pline = new byte[plineWidth * plineHeight];
                final int index = (imageWidth - plineHeight) / 2;

                for (int x = 0; x < plineHeight; x++) {
                    for (int y = 0; y < plineWidth; y++) {
                        // Row x of pline holds image column x+index read top to bottom,
                        // transposing the vertical band into horizontal rows.
                        pline[x * plineWidth + y] = image[y * imageWidth + x + index];
                    }
                }

                // Cropping and rotation
                result = processImage(pline, plineWidth, plineHeight);

                if (result == null && advancedPreprocessing) {
                    result = advancedProcessImage(pline, plineWidth, plineHeight);
                }

                // Horizontal strip, no rotation
                if (result == null) {
                    // For a 480-high frame: pseudoHeight is 120 and rowIndex is 180, so rows 180
                    // to 299 are taken.
                    final int pseudoHeight = (int) Math.floor(imageHeight * FACTOR);
                    final int pseudoNewWidth = imageWidth;
                    final byte[] pseudoNew = new byte[pseudoNewWidth * pseudoHeight];
                    final int rowIndex = (imageHeight - pseudoHeight) / 2;
                    // Rows are stored consecutively, so the whole band is one contiguous copy
                    // starting at its first row.
                    System.arraycopy(image, rowIndex * imageWidth, pseudoNew, 0, pseudoNew.length);

                    // Cropping
                    result = processImage(pseudoNew, pseudoNewWidth, pseudoHeight);

                    if (result == null && advancedPreprocessing) {
                        result = advancedProcessImage(pseudoNew, pseudoNewWidth, pseudoHeight);
                    }
                }

                // Give the results to the listener
                if (result != null && tagListener != null) {
                    // Only the first result from either worker kind reaches the listener; later
                    // ones see active false and are dropped.
                    synchronized (activeLock) {
                        if (active) {
                            active = false;
                            tagListener.onTagRead(result);
                        }
                    }
                }
            }
            // Reset even when nothing was found or the reader was null, so the next preview frame
            // is accepted.
            rawAvailable = true;
        }
    }

    /**
     * Makes up to four attempts on a JPEG: a horizontal centre band, that band rotated 90 degrees,
     * a vertical centre band, then that band rotated, stopping at the first result.
     */
    private class JpegDecoderThread extends Thread {
        private final byte[] jpegData;

        private JpegDecoderThread(final byte[] jpegData) {
            this.jpegData = jpegData;
        }

        @Override
        public void run() {
            // Cropping region
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            final int imageWidth = options.outWidth;
            final int imageHeight = options.outHeight;

            // Decoder
            Result result = null;
            try {
                final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(jpegData, 0, jpegData.length, false);

                // 1st scan
                final int decodingDimension = (int) Math.floor(Math.min(imageHeight, imageWidth) * FACTOR);
                final int xTop = (imageHeight - decodingDimension) / 2;
                final Rect decodingTopRegion = new Rect(0, xTop, imageWidth, xTop + decodingDimension);

                final Bitmap topRegion = decoder.decodeRegion(decodingTopRegion, null);

                byte[] y = RGBBitmapToLuminance(topRegion);

                result = processImage(y, topRegion.getWidth(), topRegion.getHeight());

                if (result == null && advancedPreprocessing) {
                    result = advancedProcessImage(y, topRegion.getWidth(), topRegion.getHeight());
                }

                // 2nd scan
                if (result == null) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    // The rotated bitmap has width and height swapped, so dimensions are re-read
                    // from it rather than reused.
                    final Bitmap transformedTopRegion = Bitmap.createBitmap(topRegion, 0, 0, topRegion.getWidth(), topRegion.getHeight(), matrix, true);

                    final byte[] tTy = RGBBitmapToLuminance(transformedTopRegion);

                    result = processImage(tTy, transformedTopRegion.getWidth(), transformedTopRegion.getHeight());

                    if (result == null && advancedPreprocessing) {
                        result = advancedProcessImage(tTy, transformedTopRegion.getWidth(), transformedTopRegion.getHeight());
                    }
                }

                // 3rd scan
                if (result == null) {
                    // For 4000x3000 this spans x from 1625 to 2375 over the full height.
                    final Rect decodingCenterRegion = new Rect((imageWidth - decodingDimension) / 2, 0, (imageWidth + decodingDimension) / 2, imageHeight);

                    final Bitmap centerRegion = decoder.decodeRegion(decodingCenterRegion, null);

                    final byte[] cRy = RGBBitmapToLuminance(centerRegion);

                    result = processImage(cRy, centerRegion.getWidth(), centerRegion.getHeight());

                    if (result == null && advancedPreprocessing) {
                        result = advancedProcessImage(cRy, centerRegion.getWidth(), centerRegion.getHeight());
                    }

                    // 4th scan
                    if (result == null) {
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(90);

                        final Bitmap transformedCenterRegion = Bitmap.createBitmap(centerRegion, 0, 0, centerRegion.getWidth(), centerRegion.getHeight(), matrix, true);

                        final byte[] tCy = RGBBitmapToLuminance(transformedCenterRegion);

                        result = processImage(tCy, transformedCenterRegion.getWidth(), transformedCenterRegion.getHeight());

                        if (result == null && advancedPreprocessing) {
                            result = advancedProcessImage(tCy, transformedCenterRegion.getWidth(), transformedCenterRegion.getHeight());
                        }
                    }
                }
            } catch (final IOException e) {
                // Logs region decoder failures; any result found before the failure is still
                // delivered below.
                Log.e("willow", e.getMessage(), e);
            }

            // Give the results to the listener
            if (result != null && tagListener != null) {
                synchronized (activeLock) {
                    if (active) {
                        active = false;
                        tagListener.onTagRead(result);
                    }
                }
            }

            // Free the thread for another decoding operation
            pictureAvailable = true;
        }

        /**
         * Converts ARGB pixels to one approximate luminance byte each, (R + 2G + B) / 4 in
         * row-major order as processImage expects; a pure green pixel gives (0 + 510 + 0) / 4 =
         * 127.
         */
        private byte[] RGBBitmapToLuminance(final Bitmap topRegion) {
            final int width = topRegion.getWidth();
            final int height = topRegion.getHeight();
            final int[] pixels = new int[width * height];
            final byte[] yuv = new byte[width * height];
            topRegion.getPixels(pixels, 0, width, 0, 0, width, height);
            int i;
            for (i = 0; i < width * height; i++) {
                final int r = pixels[i] >> 16 & 0xff;
                final int g = pixels[i] >> 8 & 0xff;
                final int b = pixels[i] & 0xff;
                yuv[i] = (byte)((r + g * 2 + b) / 4);
            }
            return yuv;
        }
    }
}

/*
 * Runs Bleam detection on an image read from a content URI on its own thread, never decoding more
 * than about maxPixels pixels at once. It first tries one region at the image centre, then the
 * whole image downsampled by a power of two, then square tiles whose centres move in a spiral
 * outward from the centre. Each attempt goes through DeTrack.processBitmap, and the first error,
 * detection or timeout fires one callback and ends the run. Progress is reported as the share of
 * planned steps done and the share of the timeout used.
 */
package com.jalrilio.mdk.detrack.sniper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;

import com.jalrilio.mdk.detrack.DeTrack;

import java.io.IOException;
import java.io.InputStream;

/**
 * Task that detects Bleams in a bitmap
 */
final class DetectTask extends Thread {

    /**
     * The spiral step is 75% of the tile side, so neighbouring tiles overlap by about a quarter; a
     * 1000-pixel side gives a 750-pixel step.
     */
    private static final double SCALE = 0.75;

    /**
     * Return codes of detectRegion; STOP means a finish or error callback has already fired.
     */
    static final class Outcome {
        public final static int CONTINUE = 1;
        public final static int STOP = 2;

        private Outcome() { }
    }

    private final Context                   context;
    private final String                    key;
    private final Uri                       imageUri;
    private final int                       gridSide;
    private final int                       maxPixels;
    private final long                      timeoutMillis;
    private final FinishCallback            finishCallback;
    private final ErrorCallback             errorCallback;
    private final ProgressCallback          progressCallback;

    /**
     * @param context the Android context
     * @param key DeTrack's key
     * @param imageUri the {@link Uri} of the image to process
     * @param maxPixels the amount of pixels to process
     * @param timeoutMillis how long to try to detect Bleams in milliseconds, a negative number means no
     * time out
     * @param finishCallback callback for when the task is done
     * @param errorCallback callback for when an error occurs
     * @param progressCallback callback for time and progress information
     */
    DetectTask(Context context, String key, Uri imageUri, int maxPixels, long timeoutMillis,
            FinishCallback finishCallback, ErrorCallback errorCallback, ProgressCallback progressCallback) {
        this.context = context;
        this.key = key;
        this.imageUri = imageUri;
        // maxPixels is rounded down to a square: 1,000,000 gives side 1000, while 500,000 gives
        // side 707 and 499,849 pixels.
        this.gridSide = (int) Math.floor(Math.sqrt(maxPixels));
        this.maxPixels = gridSide*gridSide;
        this.timeoutMillis = timeoutMillis;
        this.finishCallback = finishCallback;
        this.errorCallback = errorCallback;
        this.progressCallback = progressCallback;
    }

    /**
     * Both values are integer percentages capped at 100: step 3 of 12 gives 25, and 1500 ms of a
     * 6000 ms timeout gives 25. A timeout of zero or less reports 0. totalSteps must be positive.
     */
    private void reportProgress(int step, int totalSteps, long startMillis, long timeoutMillis) {
        if (progressCallback != null) {
            final int totalProgress = Math.min(step*100/totalSteps, 100);
            int timeout = 0;
            if (timeoutMillis > 0) {
                final long progressMillis = System.currentTimeMillis() - startMillis;
                timeout = (int)Math.min((100*progressMillis)/timeoutMillis, 100);
            }
            progressCallback.onProgress(totalProgress, timeout);
        }
    }

    private void reportStart(long startMillis, long timeoutMillis) {
        reportProgress(0, 1, startMillis, timeoutMillis);
    }

    private void reportEnd(long startMillis, long timeoutMillis) {
        reportProgress(1, 1, startMillis, timeoutMillis);
    }

    @Override
    public final void run() {
        final long startMillis = System.currentTimeMillis();
        // A negative timeout means no deadline; zero sets the deadline to the start, so the first
        // timeout check stops the run.
        final long end = timeoutMillis >= 0 ? startMillis + timeoutMillis : Long.MAX_VALUE;
        // reporting
        reportStart(startMillis, timeoutMillis);

        // read the bitmap size
        int bmWidth, bmHeight;
        try {
            // Only the bounds are decoded here, so no pixel memory is allocated; the stream is
            // closed before the next read.
            try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                bmWidth = options.outWidth;
                bmHeight = options.outHeight;
            }
        } catch (IOException e) {
            errorCallback.onError(e);
            return;
        }

        // reporting
        final int totalSteps = countCandidatePoints(bmWidth, bmHeight) + 2;

        // pick the size of the first region to detect
        final boolean splitOnWidth = gridSide > bmWidth && gridSide <= bmHeight;
        // Narrower than gridSide but at least as tall: full width and as many rows as fit in
        // maxPixels; the transposed case likewise; smaller both ways: the whole image; otherwise a
        // gridSide square. Example: side 1000 and an 800x3000 image give an 800x1250 region.
        final boolean splitOnHeight = gridSide <= bmWidth && gridSide > bmHeight;
        int detectWidth, detectHeight;
        if (splitOnWidth) {
            detectWidth = bmWidth;
            detectHeight = Math.min(maxPixels/bmWidth, bmHeight);
        } else if (splitOnHeight) {
            detectWidth = Math.min(maxPixels/bmHeight, bmWidth);
            detectHeight = bmHeight;
        } else if (gridSide > bmWidth && gridSide > bmHeight) {
            detectWidth = bmWidth;
            detectHeight = bmHeight;
        } else {
            detectWidth = gridSide;
            detectHeight = gridSide;
        }

        // try to detect in the region at the center of the bitmap
        int currentX = bmWidth/2;
        // totalSteps is the number of spiral tiles plus two for this central pass and the
        // downsampled pass. The region is centred on the image middle and clipped in detectRegion.
        int currentY = bmHeight/2;

        int endFeedback = detectRegion(bmWidth, bmHeight, end, currentX, currentY, detectWidth, detectHeight);
        if (endFeedback == Outcome.STOP) {
            reportEnd(startMillis, timeoutMillis);
            return;
        }
        // reporting
        reportProgress(1, totalSteps, startMillis, timeoutMillis);

        // The region already covered the whole image, so neither downsampling nor tiles can add
        // anything.
        if (detectWidth == bmWidth && detectHeight == bmHeight) {
            finishCallback.onFinish(FinishReason.NOTHING_DETECTED, SniperResults.empty());
            reportEnd(startMillis, timeoutMillis);
            return;
        }

        // Doubles the sample size until a bounds-only decode fits maxPixels, taking the sizes the
        // decoder reports. Example: 4000x3000 with maxPixels 1,000,000 tries 2000x1500 (3M), then
        // 1000x750, and stops at 4.
        int sampleSize = 1;
        int sampledWidth = bmWidth;
        int sampledHeight = bmHeight;
        while (sampledWidth*sampledHeight > maxPixels) {
            sampleSize *= 2;
            // read the bitmap size
            try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = sampleSize;
                BitmapFactory.decodeStream(is, null, options);
                sampledWidth = options.outWidth;
                sampledHeight = options.outHeight;
            } catch (IOException e) {
                errorCallback.onError(e);
                reportEnd(startMillis, timeoutMillis);
                return;
            }
        }

        try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            final SniperResults results = new SniperResults();
            final int error = DeTrack.processBitmap(context, key, bitmap, results);
            if (error != 0) {
                errorCallback.onError(new RuntimeException("DeTrack has failed with error code " + error));
                reportEnd(startMillis, timeoutMillis);
                return;
            }
            if (results.getResults().size() > 0) {
                finishCallback.onFinish(FinishReason.BLEAM_DETECTED, results);
                reportEnd(startMillis, timeoutMillis);
                return;
            }
            // With sample size 1 the full-resolution image was just processed, so tiles would
            // repeat the same pixels.
            if (sampleSize == 1) {
                finishCallback.onFinish(FinishReason.NOTHING_DETECTED, SniperResults.empty());
                reportEnd(startMillis, timeoutMillis);
                return;
            }
            // The deadline is checked only after this pass, so a slow decode can run past it.
            if (System.currentTimeMillis() > end) {
                finishCallback.onFinish(FinishReason.TIME_OUT, SniperResults.empty());
                reportEnd(startMillis, timeoutMillis);
                return;
            }
        } catch (IOException e) {
            errorCallback.onError(e);
            reportEnd(startMillis, timeoutMillis);
            return;
        }
        // reporting
        reportProgress(2, totalSteps, startMillis, timeoutMillis);

        // otherwise, scan regions in a spiral around the center
        detectWidth = Math.min(gridSide, Math.min(bmWidth, bmHeight));
        // Tiles are squares of side min(gridSide, width, height), so each tile fits inside the
        // image.
        detectHeight = detectWidth;
        final int step = (int) Math.floor(detectWidth*SCALE);
        // dx and dy are direction signs and m is the leg length: right 1, down 1, left 2, up 2,
        // right 3 and so on, each move by step. The walk ends after a round of two legs where no
        // centre fell inside the image.
        int dx = 1;
        int dy = 1;
        int m = 1;
        boolean nothingDetected = false;
        // Starts at 2 because the central and downsampled passes were steps 1 and 2.
        int count = 2;
        while (!nothingDetected) {
            nothingDetected = true;
            for (int i = 0; i < m; i++) {
                // move horizontally
                currentX = currentX+dx*step;
                // Only centres strictly inside the image are tried; the tile is clipped to the
                // image later. Example: 2000x2000 with step 750 tries eight centres around
                // (1000,1000), giving totalSteps 10.
                if (currentX > 0 && currentX < bmWidth-1 && currentY > 0 && currentY < bmHeight-1) {
                    endFeedback = detectRegion(bmWidth, bmHeight, end, currentX, currentY, detectWidth, detectHeight);
                    if (endFeedback == Outcome.STOP) {
                        reportEnd(startMillis, timeoutMillis);
                        return;
                    }
                    count++;
                    nothingDetected = false;
                    // reporting
                    reportProgress(count, totalSteps, startMillis, timeoutMillis);
                }
            }
            // Reverses horizontal direction so the next, longer leg goes the other way.
            dx = -dx;
            for (int i = 0; i < m; i++) {
                // move vertically
                currentY = currentY+dy*step;
                if (currentX > 0 && currentX < bmWidth-1 && currentY > 0 && currentY < bmHeight-1) {
                    endFeedback = detectRegion(bmWidth, bmHeight, end, currentX, currentY, detectWidth, detectHeight);
                    if (endFeedback == Outcome.STOP) {
                        reportEnd(startMillis, timeoutMillis);
                        return;
                    }
                    count++;
                    nothingDetected = false;
                    // reporting
                    reportProgress(count, totalSteps, startMillis, timeoutMillis);
                }
            }
            dy = -dy;
            m++;
        }

        // Every tile in the spiral was processed without a detection, error or timeout.
        finishCallback.onFinish(FinishReason.NOTHING_DETECTED, SniperResults.empty());
        reportEnd(startMillis, timeoutMillis);
    }

    /**
     * Replays the spiral walk of run without decoding, so the two loops must stay identical or
     * progress percentages drift. For a 2000x2000 image with side 1000 it returns 8.
     */
    private int countCandidatePoints(int bmWidth, int bmHeight) {
        final int detectWidth = Math.min(gridSide, Math.min(bmWidth, bmHeight));
        final int step = (int) Math.floor(detectWidth*SCALE);

        int currentX = bmWidth/2;;
        int currentY = bmHeight/2;
        int dx = 1;
        int dy = 1;
        int m = 1;
        boolean nothingDetected = false;
        int count = 0;
        while (!nothingDetected) {
            nothingDetected = true;
            for (int i = 0; i < m; i++) {
                // move horizontally
                currentX = currentX+dx*step;
                if (currentX > 0 && currentX < bmWidth-1 && currentY > 0 && currentY < bmHeight-1) {
                    count++;
                    nothingDetected = false;
                }
            }
            dx = -dx;
            for (int i = 0; i < m; i++) {
                // move vertically
                currentY = currentY+dy*step;
                if (currentX > 0 && currentX < bmWidth-1 && currentY > 0 && currentY < bmHeight-1) {
                    count++;
                    nothingDetected = false;
                }
            }
            dy = -dy;
            m++;
        }
        return count;
    }

    /**
     * Decodes only the tile rectangle, clipped to the image. Example: centre 1750 with width 1000
     * on a 2000-wide image gives left 1250 and right 2000, a 750-wide tile. It opens a fresh
     * stream per call.
     */
    private int detectRegion(int bmWidth, int bmHeight, long end, int currentX, int currentY, int detectWidth,
            int detectHeight) {
        try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
            final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, true);
            final int x = currentX-detectWidth/2;
            final int y = currentY-detectHeight/2;
            final int left = Math.max(x, 0);
            final int top = Math.max(y, 0);
            final int right = Math.min(x+detectWidth, bmWidth);
            final int bottom = Math.min(y+detectHeight, bmHeight);
            final Rect rect = new Rect(left, top, right, bottom);

            final Bitmap bitmap = decoder.decodeRegion(rect, null);
            // The decoder is released right after the single decode it is needed for.
            decoder.recycle();
            final SniperResults results = new SniperResults();
            final int error = DeTrack.processBitmap(context, key, bitmap, results);
            // The tile bitmap is recycled only after processBitmap, since the results are already
            // in SniperResults.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (error != 0) {
                errorCallback.onError(new RuntimeException("DeTrack has failed with error code " + error));
                return Outcome.STOP;
            }
            if (results.getResults().size() > 0) {
                finishCallback.onFinish(FinishReason.BLEAM_DETECTED, results);
                return Outcome.STOP;
            }
            // The deadline is checked only after a tile finishes, so a run can exceed it by one
            // tile's processing time.
            if (System.currentTimeMillis() > end) {
                finishCallback.onFinish(FinishReason.TIME_OUT, SniperResults.empty());
                return Outcome.STOP;
            }
        } catch (IOException e) {
            errorCallback.onError(e);
            return Outcome.STOP;
        }

        return Outcome.CONTINUE;
    }

}

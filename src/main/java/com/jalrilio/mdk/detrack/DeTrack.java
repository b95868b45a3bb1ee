package com.jalrilio.mdk.detrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalrilio.mdk.detrack.sniper.SniperResults;

/**
 * The bleam detector and tracker. Detection needs a licence: createSession and processBitmap
 * return a nonzero error code when it is refused. One session at a time.
 */
public final class DeTrack
{
	static {
		try {
			System.loadLibrary("detrack");
		} catch (final UnsatisfiedLinkError | SecurityException e) {
			Log.e("detrack", e.getMessage(), e);
		}
	}

	private DeTrack() { }

	/** @return 0 when the session is open */
	public static native int createSession(int width, int height, Context context, String license, int flags);

	public static native void preprocess(byte[] nv21, int rowStride);

	public static native void detectAndTrack();

	public static native int getNumberOfBleams();

	public static native int getBleamId(int index);

	public static native String getBleamUbcode(int id);

	public static native void getBleamHomography(int id, double[] homography);

	public static native void releaseSession();

	/** @return 0 when the bitmap was searched; the bleams found go into results */
	public static native int processBitmap(Context context, String license, Bitmap bitmap, SniperResults results);

	public static native void nv21ToAbgr(byte[] nv21, int width, int height, Bitmap output);

	/** Blends the given colour into the ellipse that the scaled unit circle of the bleam covers. */
	public static native void colorEllipse(double[] homography, Bitmap bitmap, double scale, int a, int r, int g, int b);

	public static native void averageHomogs(double[] homographies, int count, double[] average);

	/** Samples the barcode across the middle of the grey image into output. */
	public static native void barcodeUnwarp(byte[] grey, int width, int height, float[] output, int length);

	public static native int barcodeGetBinarizerNLevels();

	public static native void barcodeBinarize(float[] input, int length, int level, byte[] output);
}

/*
 * Declares how covers are set up, either in the splash area or on a bleam, moved by homography or
 * into the splash, filled with template and JSON content, and hidden. Listeners report view
 * readiness and cover events.
 */
package com.jalrilio.mdk.cover;

/**
 * A view showing covers; ids are ubcodes and matrices 3x3 homographies in row order.
 */
public interface CoverView
{
	void setCoverViewListener(CoverViewListener listener);

	void setCoverEventListener(CoverEventListener listener);

	void setDefaultCoverGeometry(double x, double y, double w, double h);

	void setLoader(String html);

	void closeAll();

	void initCoverInSplash(String id);

	void initCoverOnBleam(String id, double[] matrix);

	void hideCover(String id);

	void setCoverInSplash(String id, int duration);

	void setCoverHomography(String id, double[] matrix, int duration);

	void setCoverContent(String id, String htmlOfTemplate, String jsonOfDesign, String jsonOfBindings, String jsonOfSources);

	void setCoverSizeRatio(double sizeRatio);

	void setCookie(String url, String cookie);

	boolean isReady();
}

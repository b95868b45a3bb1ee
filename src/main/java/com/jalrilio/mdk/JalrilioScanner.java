/*
 * Process-wide settings held in one instance created when the class loads. initialize fills in the
 * licence provider and error callback; the toggles can change at any time and are read again for
 * each frame. The fields are volatile, so a change from one thread is seen by the thread
 * delivering frames. Until initialize runs, the licence provider is null and scanner views skip
 * detection.
 */
package com.jalrilio.mdk;

import com.jalrilio.mdk.error.ErrorCallback;
import com.jalrilio.mdk.license.LicenseProvider;

/**
 * The scanner settings shared by every scanner view: licence, vibration, detection and whether
 * several bleams are detected at once.
 */
public final class JalrilioScanner
{
	private static final JalrilioScanner INSTANCE = new JalrilioScanner();

	private volatile LicenseProvider licenseProvider;
	private volatile ErrorCallback errorCallback;
	private volatile boolean vibrationEnabled = true;
	private volatile boolean detectionEnabled = true;
	/**
	 * Off by default; each session receives it as 1 or 0.
	 */
	private volatile boolean multiBleams;

	private JalrilioScanner() { }

	public static void initialize(final LicenseProvider licenseProvider, final ErrorCallback errorCallback)
	{
		INSTANCE.licenseProvider = licenseProvider;
		INSTANCE.errorCallback = errorCallback;
	}

	public static JalrilioScanner getInstance()
	{
		return INSTANCE;
	}

	public LicenseProvider getLicenseProvider()
	{
		return licenseProvider;
	}

	public boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}

	public void enableVibration()
	{
		vibrationEnabled = true;
	}

	public void disableVibration()
	{
		vibrationEnabled = false;
	}

	public boolean isDetectionEnabled()
	{
		return detectionEnabled;
	}

	public void enableDetection()
	{
		detectionEnabled = true;
	}

	public void disableDetection()
	{
		detectionEnabled = false;
	}

	public boolean isMultiBleams()
	{
		return multiBleams;
	}

	public void setMultiBleams(final boolean multiBleams)
	{
		this.multiBleams = multiBleams;
	}
}

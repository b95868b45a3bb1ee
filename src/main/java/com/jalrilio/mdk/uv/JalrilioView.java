/*
 * Stacks the scanner view and the cover web view, both filling the layout. The cover view is added
 * last, so it draws above the preview. A state machine can be set at any time; it is initialized
 * with both views and reset at once, and the cover view's ready signal resets it again. The
 * remaining setters forward to the cover view.
 */
package com.jalrilio.mdk.uv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalrilio.mdk.JalrilioScannerView;
import com.jalrilio.mdk.cover.CoverEventListener;
import com.jalrilio.mdk.cover.CoverViewListener;
import com.jalrilio.mdk.cover.CoverWebView;
import com.jalrilio.mdk.state.StateMachine;

/**
 * The camera preview with the covers on top, driven by a state machine. The machine is reset
 * once the cover view is ready, so what it kept for that moment is shown.
 */
public class JalrilioView extends FrameLayout implements CoverViewListener
{
	private final JalrilioScannerView scannerView;
	private final CoverWebView coverView;
	private StateMachine<?> stateMachine;

	public JalrilioView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// Both child views are built with null attributes, so XML attributes given to this layout
		// do not reach them.
		scannerView = new JalrilioScannerView(context, null);
		coverView = new CoverWebView(context, null);
		addView(scannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		coverView.setCoverViewListener(this);
	}

	public JalrilioScannerView getJalrilioScannerView()
	{
		return scannerView;
	}

	public void setStateMachine(final StateMachine<?> stateMachine)
	{
		// A null machine clears the current one, and later resets then do nothing. The machine
		// replaced is not destroyed here.
		this.stateMachine = stateMachine;
		if (stateMachine != null) {
			// init runs before reset, so the machine already holds both views when it first
			// resets.
			stateMachine.init(scannerView, coverView);
			stateMachine.reset();
		}
	}

	public void reset()
	{
		if (stateMachine != null) {
			stateMachine.reset();
		}
	}

	@Override
	public void onCoverViewReady()
	{
		reset();
	}

	public void setCoverEventListener(final CoverEventListener listener)
	{
		coverView.setCoverEventListener(listener);
	}

	public void setLoader(final String html)
	{
		coverView.setLoader(html);
	}

	public void setDefaultCoverGeometry(final double x, final double y, final double w, final double h)
	{
		coverView.setDefaultCoverGeometry(x, y, w, h);
	}

	public void setCookie(final String url, final String cookie)
	{
		coverView.setCookie(url, cookie);
	}
}

package com.jalrilio.mdk.state;

import com.jalrilio.mdk.ImageProcessedListener;
import com.jalrilio.mdk.JalrilioScannerView;
import com.jalrilio.mdk.cover.CoverView;
import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.tag.Tag;
import com.jalrilio.mdk.uv.Cover;

import java.util.List;

/**
 * AbstractStateMachine provides skeletal implementation of a scanner state machine.
 *
 * @param <T> The enumeration holding the state machine states.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractStateMachine<T extends Enum<T>> implements ImageProcessedListener, StateMachine<T>
{

	/**
	 * The resolver responsible for the download of the cover to display. May be null.
	 */
	private CoverResolver coverResolver;

	/**
	 * Separate locks mean swapping the resolver never waits on a listener callback, and the
	 * reverse.
	 */
	private final Object resolverLock = new Object();
	private final Object listenerLock = new Object();
	private StateListener<T> stateListener;
	protected CoverView coverView;
	private T initialState;
	protected T currentState;
	protected JalrilioScannerView scannerView;
	
	public AbstractStateMachine(final T initialState, final CoverResolver coverResolver, final StateListener<T> stateListener)
	{
		this.initialState = initialState;
		this.coverResolver = coverResolver;
		this.stateListener = stateListener;
	}

	
	@Override
	public void init(final JalrilioScannerView jalrilioScannerView, final CoverView coverView)
	{
		this.scannerView = jalrilioScannerView;
		this.coverView = coverView;
	}

	public void setCoverResolver(final CoverResolver coverResolver)
	{
		synchronized (resolverLock) {
			this.coverResolver = coverResolver;
		}
	}

	/**
	 * Needs init() first, since coverView and scannerView are used without null checks.
	 */
	@Override
	public void reset()
	{
		coverView.closeAll();
		setState(initialState);
		// Registers this machine for frames again after destroy() or after a subclass unregistered
		// it.
		scannerView.setImageProcessedListener(this);
	}

	@Override
	public void destroy()
	{
		scannerView.setImageProcessedListener(null);
		coverView.closeAll();
	}

	@Override
	public void onImageProcessed(final List<Tag> tags)
	{
		setState(handleTags(tags));
	}

	/**
	 * Get the state to transit from the list of parsed tags in the current image.
	 *
	 * @param tags the parsed tags.
	 * @return the future state.
	 */
	protected abstract T handleTags(final List<Tag> tags);

	protected void setState(final T state)
	{
		// The listener fires only on a real change, while currentState is stored either way. On
		// the first call the previous state passed is null. state must be non-null.
		if (!state.equals(currentState)) {
			synchronized (listenerLock) {
				if (stateListener != null) {
					stateListener.onStateChanged(currentState, state);
				}
			}
		}
		currentState = state;
	}

	final void resolveCover(final Bleam bleam)
	{
		synchronized (resolverLock) {
			final CoverResolver resolver = coverResolver;
			if (resolver != null) {
				// Each resolve runs on a new thread, so the callback may run off the main thread.
				// A null cover resets the whole machine.
				new Thread() {
					@Override
					public final void run() {
						resolver.resolve(bleam, new CoverResolver.OnCoverReceive() {
							@Override
							public final void process(final Cover cover) {
								if (cover == null) {
									AbstractStateMachine.this.reset();
									return;
								}
								
								coverView.setCoverContent(bleam.getUbcode(), cover.getHtmlOfTemplate(), cover.getJsonOfDesign(), cover.getJsonOfBindings(), cover.getJsonOfSources());
		}
	});
	}
	}.start();
	}
	}
	}

}

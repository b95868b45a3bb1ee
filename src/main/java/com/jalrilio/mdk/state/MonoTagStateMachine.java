/*
 * Follows one tag across camera frames and drives the cover view from the result. For each frame,
 * handleTags dispatches on the state left by the previous frame. INIT clears the tracked code.
 * NOTHING adopts the first tag, places its cover and starts resolving it. TRACKING moves the cover
 * while the tag stays visible. STALL and TRANSIT wait out their timeouts before splashing the
 * cover. SPLASH then persists until reset. The forceSplash methods jump to SPLASH from outside the
 * frame loop, and a request made before the cover view is ready waits in pendingSplashUbcode for
 * reset.
 */
package com.jalrilio.mdk.state;

import com.jalrilio.mdk.JalrilioScanner;
import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.tag.Tag;
import com.jalrilio.mdk.utils.SystemServiceUtils;

import java.util.List;

/**
 * MonoTagStateMachine implements the logic of the scanner for a single tracked tag. It takes a list of tags and induces the state transition and the UI update.
 */
public class MonoTagStateMachine extends AbstractStateMachine<MonoTagStateMachine.State>
{

	/*
	 * Tracked UBcode.
	 */
	private String trackedUbcode;
	/**
	 * Set when the tag is first lost and when the splash starts; later frames compare them with
	 * System.currentTimeMillis.
	 */
	private long stallStartMillis;
	private long transitStartMillis;
	private long stallTimeoutMillis;
	private long transitTimeoutMillis;
	/**
	 * Ubcode asked for by forceSplash(String) before the cover view was ready; the next reset
	 * consumes and clears it.
	 */
	private String pendingSplashUbcode = null;
	/**
	 * Durations passed to the cover view with each homography or splash update, chosen by the
	 * state the tag was recovered from.
	 */
	private int trackingDuration;
	private int stallDuration;
	private int transitDuration;
	int splashDuration;

	/**
	 * The states of the state machine.
	 */
	public static enum State
	{
		INIT, NOTHING, TRACKING, STALL, TRANSIT, SPLASH
	}

	protected MonoTagStateMachine(final CoverResolver coverResolver,
								  final StateListener<State> stateListener,
								  final int trackingDuration,
								  final int splashDuration,
								  final int stallDuration,
								  final int transitDuration,
								  final long stallTimeoutMillis,
								  final long transitTimeoutMillis)
	{
		super(State.INIT, coverResolver, stateListener);
		this.trackingDuration = trackingDuration;
		this.splashDuration = splashDuration;
		this.stallDuration = stallDuration;
		this.transitDuration = transitDuration;
		this.stallTimeoutMillis = stallTimeoutMillis;
		this.transitTimeoutMillis = transitTimeoutMillis;
	}

	public static MonoTagStateMachine with(final CoverResolver coverResolver, final StateListener<State> stateListener)
	{
		return new MonoTagStateMachine.Builder().coverResolver(coverResolver).stateListener(stateListener).build();
	}

	/**
	 * Opens the tracked cover directly in splash mode, if a tag is currently tracked.
	 */
	public void forceSplash()
	{
		// These are the only states reached after handleNothing has set trackedUbcode, so the
		// splash has a code to show.
		if (currentState == State.TRACKING || currentState == State.STALL || currentState == State.TRANSIT) {
			setState(State.SPLASH);
			coverView.setCoverInSplash(trackedUbcode, splashDuration);
		}
	}

	/**
	 * Force the widget to drop the current UV code and display the given one in splash mode.
	 * If the cover view isn't ready yet, the ubcode is kept until the next reset.
	 *
	 * @param ubcode the ubcode to display
	 */
	public void forceSplash(final String ubcode)
	{
		// reset runs first, so its setState(INIT) can't overwrite the SPLASH set at the end; the
		// listener sees a change to INIT, then to SPLASH.
		if (coverView.isReady()) {
			// Reset coverView
			reset();
			// Load default UV
			coverView.initCoverInSplash(ubcode);
			// Resolve it to retrieve new data
			resolveCover(new Bleam(0, ubcode, null, null));
			// Update the state
			setState(State.SPLASH);
		}
		else {
			pendingSplashUbcode = ubcode;
		}
	}

	@Override
	public void reset()
	{
		// With nothing pending, this is the normal reset to INIT. Otherwise, the pending code goes
		// straight to SPLASH and is cleared so the next reset is normal.
		if (pendingSplashUbcode == null) {
			super.reset();
		}
		else {
			coverView.closeAll();
			coverView.initCoverInSplash(pendingSplashUbcode);
			resolveCover(new Bleam(0, pendingSplashUbcode, null, null));
			setState(State.SPLASH);
			pendingSplashUbcode = null;
		}
	}

	@Override
	protected State handleTags(final List<Tag> tags)
	{
		// INIT only clears the tracked code, so the first frame after a reset never starts
		// tracking.
		switch (currentState) {
			case INIT:
				return handleInit();
			case NOTHING:
				return handleNothing(tags);
			case TRACKING:
				final Bleam trackedBleam = findCurrentBleam(tags);
				if (trackedBleam != null) {
					coverView.setCoverHomography(trackedBleam.getUbcode(), trackedBleam.getHomographyInNormalizedView(), trackingDuration);
					return State.TRACKING;
				}
				else {
					stallStartMillis = System.currentTimeMillis();
					return State.STALL;
				}
			case STALL:
				final Bleam recoveredBleam = findCurrentBleam(tags);
				if (recoveredBleam != null) {
					coverView.setCoverHomography(recoveredBleam.getUbcode(), recoveredBleam.getHomographyInNormalizedView(), stallDuration);
					return State.TRACKING;
				}
				else if (System.currentTimeMillis() >= stallStartMillis + stallTimeoutMillis) {
					transitStartMillis = System.currentTimeMillis();
					coverView.setCoverInSplash(trackedUbcode, splashDuration);
					return State.TRANSIT;
				}
				else {
					return State.STALL;
				}
			case TRANSIT:
				return handleTransit(tags);
			default:
				return currentState;
		}
	}

	final State handleInit()
	{
		trackedUbcode = null;
		return State.NOTHING;
	}

	final State handleNothing(List<Tag> tags)
	{
		if (!tags.isEmpty()) {
			// Only the first tag is taken and cast, so it must be a Bleam; other tags in the same
			// frame are ignored.
			final Bleam bleam = (Bleam) tags.get(0);
			trackedUbcode = bleam.getUbcode();
			if (JalrilioScanner.getInstance().isVibrationEnabled()) {
				SystemServiceUtils.vibrate(scannerView.getContext());
			}
			coverView.initCoverOnBleam(trackedUbcode, bleam.getHomographyInNormalizedView());
			// resolveCover downloads on a separate thread, so TRACKING starts before the cover
			// content arrives.
			resolveCover(bleam);
			return State.TRACKING;
		}
		else {
			return State.NOTHING;
		}
	}

	final State handleTransit(List<Tag> tags)
	{
		Bleam transitBleam = findCurrentBleam(tags);
		if (transitBleam != null) {
			coverView.setCoverHomography(transitBleam.getUbcode(), transitBleam.getHomographyInNormalizedView(), transitDuration);
			return State.TRACKING;
		}
		else if (System.currentTimeMillis() >= transitStartMillis + transitTimeoutMillis) {
			// On timeout, the final splash gets zero duration and the image listener is detached.
			// No further frames reach handleTags until reset registers it again.
			coverView.setCoverInSplash(trackedUbcode, 0);
			scannerView.setImageProcessedListener(null);
			return State.SPLASH;
		}
		else {
			return State.TRANSIT;
		}
	}

	private Bleam findCurrentBleam(List<Tag> tags)
	{
		for (final Tag tag : tags) {
			final Bleam bleam = (Bleam) tag;
			if (bleam.getUbcode().equals(trackedUbcode)) {
				return bleam;
			}
		}
		return null;
	}

	/* Builder class */
	public static class Builder
	{
		private CoverResolver resolver = null;
		private StateListener<State> listener = null;
		/**
		 * The Builder has setters only for resolver and listener, so every machine it builds gets
		 * these values.
		 */
		private int trackingDuration = 100;
		private int stallDuration = 50;
		private int transitDuration = 50;
		private int splashDuration = 250;
		private long stallTimeoutMillis = 200;
		private long transitTimeoutMillis = 250;

		private Builder()
		{
		}

		public Builder coverResolver(CoverResolver resolver)
		{
			this.resolver = resolver;
			return this;
		}

		public Builder stateListener(StateListener<State> listener)
		{
			this.listener = listener;
			return this;
		}

		public MonoTagStateMachine build()
		{
			return new MonoTagStateMachine(resolver, listener, trackingDuration, splashDuration, stallDuration, transitDuration, stallTimeoutMillis, transitTimeoutMillis);
		}
	}

}

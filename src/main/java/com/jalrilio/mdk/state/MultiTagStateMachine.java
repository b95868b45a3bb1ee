/*
 * Tracks any number of tags at once, one cover per ubcode. For each frame, every tracked entry
 * claims its matching tag, moves its cover and clears its lost mark. An entry that finds no tag is
 * marked lost, then hidden and dropped once hideTimeoutMillis has passed. Tags left unclaimed
 * start new entries. The state is TRACKING while any entry remains.
 */
package com.jalrilio.mdk.state;

import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.tag.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MultiTagStateMachine takes a list of tags and induces the Ubcode tracking and the UI update.
 */
public class MultiTagStateMachine extends AbstractStateMachine<MultiTagStateMachine.State>
{

	/**
	 * lostSinceMillis holds -1 while the code is visible; otherwise it holds the time of the first
	 * frame in which the code went missing.
	 */
	static final class TrackedBleam
	{
		String ubcode;
		long lostSinceMillis;

		public TrackedBleam(String ubcode)
		{
			this.ubcode = ubcode;
			lostSinceMillis = -1;
		}

		public final boolean isLost()
		{
			return lostSinceMillis != -1;
		}
	}

	private int trackingDuration;
	private int recoveryDuration;
	private long hideTimeoutMillis;
	private List<TrackedBleam> trackedBleams;

	/**
	 * The states of the state machine.
	 */
	public static enum State
	{
		INIT, NOTHING, TRACKING
	}

	private MultiTagStateMachine(CoverResolver coverResolver, StateListener<State> stateListener, int trackingDuration, int recoveryDuration, long hideTimeoutMillis)
	{
		super(State.INIT, coverResolver, stateListener);
		this.trackingDuration = trackingDuration;
		this.recoveryDuration = recoveryDuration;
		this.hideTimeoutMillis = hideTimeoutMillis;
		this.trackedBleams = new ArrayList<>();
	}

	@Override
	protected State handleTags(final List<Tag> tags)
	{
		if (currentState == State.INIT) {
			trackedBleams.clear();
			return State.NOTHING;
		}
		
		// Each tracked entry takes at most one tag with its ubcode and removes it from tags. The
		// caller's list must therefore be mutable, and what remains afterwards are untracked
		// codes.
		for (final Iterator<TrackedBleam> trackedBleamIterator = trackedBleams.iterator(); trackedBleamIterator.hasNext();) {
			TrackedBleam trackedBleam = trackedBleamIterator.next();
			String trackedUbcode = trackedBleam.ubcode;
			Bleam bleamMatching = null;
			for (Iterator<Tag> i = tags.iterator(); i.hasNext();) {
				Bleam currentBleam = (Bleam) i.next();
				if (currentBleam.getUbcode().equals(trackedUbcode)) {
					bleamMatching = currentBleam;
					i.remove();
					break;
				}
			}
			if (bleamMatching == null) {
				if (trackedBleam.isLost()) {
					// With the default 200 ms, an entry first missed at t=5000 is hidden and
					// dropped on the first later frame at or after 5200. The first miss only
					// records the time.
					if (System.currentTimeMillis() >= trackedBleam.lostSinceMillis + hideTimeoutMillis) {
						coverView.hideCover(trackedBleam.ubcode);
						trackedBleamIterator.remove();
					}
				}
				else {
					trackedBleam.lostSinceMillis = System.currentTimeMillis();
				}
			}
			else {
				// A recovered entry clears its lost mark and moves with recoveryDuration instead
				// of trackingDuration.
				if (trackedBleam.isLost()) {
					trackedBleam.lostSinceMillis = -1;
					coverView.setCoverHomography(bleamMatching.getUbcode(), bleamMatching.getHomographyInNormalizedView(), recoveryDuration);
				}
				else {
					coverView.setCoverHomography(bleamMatching.getUbcode(), bleamMatching.getHomographyInNormalizedView(), trackingDuration);
				}
			}
		}

		// Every leftover tag becomes a new entry with its cover placed and resolved. An untracked
		// code seen twice in one frame yields two entries.
		for (final Tag tag : tags) {
			final Bleam bleam = (Bleam) tag;
			trackedBleams.add(new TrackedBleam(bleam.getUbcode()));
			coverView.initCoverOnBleam(bleam.getUbcode(), bleam.getHomographyInNormalizedView());
			resolveCover(bleam);
		}

		// Lost but not yet hidden entries still count, so TRACKING holds until the last one is
		// dropped.
		if (trackedBleams.isEmpty()) {
			return State.NOTHING;
		}
		else {
			return State.TRACKING;
		}
	}

	/* Builder class */

	public static MultiTagStateMachine with(CoverResolver coverResolver, StateListener<MultiTagStateMachine.State> stateListener)
	{
		return new MultiTagStateMachine.Builder().coverResolver(coverResolver).stateListener(stateListener).build();
	}

	public static class Builder
	{
		private CoverResolver resolver = null;
		private StateListener<State> listener = null;
		private int trackingDuration = 100;
		private int recoveryDuration = 50;
		private long hideTimeoutMillis = 200;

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

		public MultiTagStateMachine build()
		{
			return new MultiTagStateMachine(resolver, listener, trackingDuration, recoveryDuration, hideTimeoutMillis);
		}
	}

}

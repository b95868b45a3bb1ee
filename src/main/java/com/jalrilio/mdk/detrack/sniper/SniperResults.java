/*
 * getResults returns the held list itself, not a copy, so callers see whatever was added to it.
 */
package com.jalrilio.mdk.detrack.sniper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bleams found in a picture, filled by DeTrack.processBitmap.
 */
public class SniperResults
{
	public static final class Result
	{
		private final String ubcode;

		public Result(final String ubcode)
		{
			this.ubcode = ubcode;
		}

		public String getUbcode()
		{
			return ubcode;
		}
	}

	private final List<Result> results;

	public SniperResults()
	{
		this(new ArrayList<>());
	}

	private SniperResults(final List<Result> results)
	{
		this.results = results;
	}

	public static SniperResults empty()
	{
		// Collections.emptyList is immutable, so this instance cannot be filled: adding to it
		// throws UnsupportedOperationException.
		return new SniperResults(Collections.<Result>emptyList());
	}

	public List<Result> getResults()
	{
		return results;
	}
}

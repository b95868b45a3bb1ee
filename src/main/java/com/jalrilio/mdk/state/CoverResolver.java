package com.jalrilio.mdk.state;

import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.uv.Cover;

/**
 * Finds the cover of a bleam; a null cover resets the state machine.
 */
public interface CoverResolver
{
	void resolve(Bleam bleam, OnCoverReceive onCoverReceive);

	interface OnCoverReceive
	{
		void process(Cover cover);
	}
}

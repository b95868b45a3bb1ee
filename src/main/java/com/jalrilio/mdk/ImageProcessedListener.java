package com.jalrilio.mdk;

import com.jalrilio.mdk.tag.Tag;

import java.util.List;

public interface ImageProcessedListener
{
	/** @param tags the tags of one frame, in a list the listener may change */
	void onImageProcessed(List<Tag> tags);
}

package com.jalrilio.mdk;

import com.jalrilio.mdk.tag.Tag;

import java.util.List;

public interface ImageProcessedWithRawDataListener
{
	/** @param yuv the NV21 frame the tags were found in */
	void onImageProcessed(List<Tag> tags, byte[] yuv, int width, int height);
}

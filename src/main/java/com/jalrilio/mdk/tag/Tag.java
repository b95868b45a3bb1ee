package com.jalrilio.mdk.tag;

/**
 * Something detected in a camera frame.
 */
public interface Tag
{
}

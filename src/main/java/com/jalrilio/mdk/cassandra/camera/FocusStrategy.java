/*
 * Focus modes a camera can be asked to use, named by purpose.
 */
package com.jalrilio.mdk.cassandra.camera;

public enum FocusStrategy
{
	AUGMENTED_REALITY, SCAN_SMALL_BLEAM, PICTURE_TAKING
}

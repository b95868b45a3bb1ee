/*
 * The two camera facings a camera request can target.
 */
package com.jalrilio.mdk.cassandra.camera;

public enum CameraSide
{
	FRONT, BACK
}

/*
 * Copies each Intent at the moment it is sent, so later edits to a reused Intent don't change
 * broadcasts already recorded.
 */
package com.qq.org;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Sends a copy of each broadcast, as a device does (it parcels the intent when it is sent): UtilService
 * reuses one Intent for its broadcasts, and Robolectric would otherwise deliver them all in their last state.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class CopyingBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// The copy holds the action and extras as they were at send time.
		super.sendBroadcast(new Intent(intent));
	}
}

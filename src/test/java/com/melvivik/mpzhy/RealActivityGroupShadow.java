package com.melvivik.mpzhy;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The host's part: Robolectric's ActivityGroup shadow answers getCurrentActivity from a test-set field;
 * this one answers it from the group's own LocalActivityManager, as Android does.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivityGroup {
	@RealObject
	private ActivityGroup group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}

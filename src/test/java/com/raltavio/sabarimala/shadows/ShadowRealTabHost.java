/*
 * Shadows with no implemented methods, registered for TabHost and TabSpec so that calls on both
 * reach the real framework code instead of a Robolectric shadow.
 */
package com.raltavio.sabarimala.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host gap: Robolectric's TabHost shadow adds no tab indicator views. This one and its TabSpec
 * replace it, so TabHost's own addTab, setIndicator and setCurrentTab run.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}

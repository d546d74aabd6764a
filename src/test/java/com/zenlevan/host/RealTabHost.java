package com.zenlevan.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/** Lets TabHost run its own code, so a tab's Intent really starts its activity. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets a TabSpec keep its own indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

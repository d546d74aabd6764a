package com.zenlevan.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

import android.app.TabActivity;

/** Lets TabActivity run its own code (Robolectric's shadow hands out a TabHost of its own). */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}

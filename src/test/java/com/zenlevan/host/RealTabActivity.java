package com.zenlevan.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

/** Lets TabActivity run its own code (Robolectric's shadow hands out a TabHost of its own). */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {

	@RealObject
	private TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(Real.class, real).getTabHost();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(Real.class, real).getTabWidget();
	}

	@ForType(TabActivity.class)
	interface Real {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}

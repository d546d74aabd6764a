package com.zenlevan.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

/** Lets TabHost run its own code, so a tab's Intent really starts its activity. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {

	@RealObject
	private TabHost real;

	@Implementation
	protected TabHost.TabSpec newTabSpec(String tag) {
		return reflector(Real.class, real).newTabSpec(tag);
	}

	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		reflector(Real.class, real).addTab(spec);
	}

	@Implementation
	protected void setCurrentTab(int index) {
		reflector(Real.class, real).setCurrentTab(index);
	}

	@Implementation
	protected void setCurrentTabByTag(String tag) {
		reflector(Real.class, real).setCurrentTabByTag(tag);
	}

	@Implementation
	protected int getCurrentTab() {
		return reflector(Real.class, real).getCurrentTab();
	}

	@Implementation
	protected String getCurrentTabTag() {
		return reflector(Real.class, real).getCurrentTabTag();
	}

	@Implementation
	protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		reflector(Real.class, real).setOnTabChangedListener(listener);
	}

	@Implementation
	protected View getCurrentView() {
		return reflector(Real.class, real).getCurrentView();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(Real.class, real).getTabWidget();
	}

	@ForType(TabHost.class)
	interface Real {
		@Direct
		TabHost.TabSpec newTabSpec(String tag);

		@Direct
		void addTab(TabHost.TabSpec spec);

		@Direct
		void setCurrentTab(int index);

		@Direct
		void setCurrentTabByTag(String tag);

		@Direct
		int getCurrentTab();

		@Direct
		String getCurrentTabTag();

		@Direct
		void setOnTabChangedListener(TabHost.OnTabChangeListener listener);

		@Direct
		View getCurrentView();

		@Direct
		TabWidget getTabWidget();
	}

	/** Lets a TabSpec keep its own indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

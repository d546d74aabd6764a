package com.zenlevan.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

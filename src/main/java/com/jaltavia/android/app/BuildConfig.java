package com.jaltavia.android.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

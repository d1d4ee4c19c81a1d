package com.zenvifen.pf;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

package com.dormetix.girls;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}

package com.qq.org;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

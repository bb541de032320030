package com.calvomex.metalPrice;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

package com.dradenix.tcl;

public final class BuildConfig {
    public static final Integer buildNumber = 5420;
    public static final Integer versionCode = 10057202;
}

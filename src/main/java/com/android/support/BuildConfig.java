package com.android.support;

import com.nin.Ds;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(Ds.dS("12a7eaa8d0817b6e099844b71da9d50b"));
    public static final String APPLICATION_ID = Ds.dS("36ff571d9cf112cccda2c34fa5337d63d456d0201d856e7e169846597f73d6e8");
    public static final String BUILD_TYPE = Ds.dS("fef8fba86eaecfb309d00a2d64cf5059");
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = Ds.dS("2a9fca2bf24889d666e84bd5d88636d5");
}

package com.kochava.measurement.r8config;

public final class BuildConfig {

    public static final long SDK_BUILD_TIME_MILLIS = 1787779100519L;
    public static final String SDK_VERSION = "7.0.0";
    public static final String SDK_COMPANY = "KVA";
    public static final String SDK_NAME = "Android.Measurement";
    public static final String SDK_MODULE_NAME = "R8Config";
    public static final String SDK_CAPABILITIES = "[]";
    public static final String SDK_DEPENDENCIES = "[]";
    public static final String SDK_PERMISSIONS = "[]";

    public static final String SDK_VERSION_DECLARATION = "!SDK-VERSION-STRING!:com.kochava.measurement:R8Config:release:7.0.0";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.kochava.measurement.r8config";
    public static final String BUILD_TYPE = "release";
}

/*
 * Compile-time switches for build mode, crash reporting and conditional resource requests, read as
 * static constants.
 */
package com.zenmebex.android;

public class Config {

    public static final boolean PRODUCTION = false;

    /** When false all logging goes to logcat; true sends it to Crashlytics. */
    public static final boolean REPORT_EXCEPTIONS = false;

    /** Sends the stored ETag with each resource request, so an unchanged resource answers 304. */
    public static final boolean ETAGS = true;
}

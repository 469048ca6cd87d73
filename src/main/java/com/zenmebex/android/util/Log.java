/*
 * Routes the app's log calls either to Crashlytics or to the platform log, chosen by the
 * REPORT_EXCEPTIONS flag, so callers use one set of level methods whichever target is active.
 */
package com.zenmebex.android.util;

import com.crashlytics.android.Crashlytics;

import static com.zenmebex.android.Config.PRODUCTION;
import static com.zenmebex.android.Config.REPORT_EXCEPTIONS;

public class Log {

    public static void e(String tag, String message) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.ERROR, tag, message);
        } else {
            android.util.Log.e(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.WARN, tag, message);
        } else {
            android.util.Log.w(tag, message);
        }
    }

    /**
     * When reporting, the throwable is also recorded as a non-fatal exception, not just the
     * message.
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.WARN, tag, message);
            Crashlytics.logException(throwable);
        } else {
            android.util.Log.w(tag, message, throwable);
        }
    }

    public static void i(String tag, String message) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.INFO, tag, message);
        } else {
            android.util.Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.DEBUG, tag, message);
        } else {
            android.util.Log.d(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (REPORT_EXCEPTIONS) {
            logCrashlytics(LogLevel.VERBOSE, tag, message);
        } else {
            android.util.Log.v(tag, message);
        }
    }


    /**
     * When reporting, the stack trace becomes an INFO log line tagged SysErr rather than a
     * recorded exception.
     */
    public static void printStackTrace(Throwable throwable) {
        if (REPORT_EXCEPTIONS) {
            i("SysErr", android.util.Log.getStackTraceString(throwable));
        } else {
            throwable.printStackTrace();
        }
    }

    /**
     * Always prints to standard error; reporting also records the throwable.
     */
    public static void logException(Throwable throwable){
        throwable.printStackTrace();
        if (REPORT_EXCEPTIONS){
            Crashlytics.logException(throwable);
        }
    }

    private static void logCrashlytics(LogLevel level, String tag, String message) {

        // In production, DEBUG and VERBOSE (platform levels 3 and 2, below INFO at 4) are written
        // as one preformatted string, so d("Net", "ok") becomes "D/Net: ok". Every other case uses
        // the level, tag and message form.
        if (PRODUCTION && level.logLevel < android.util.Log.INFO) {
            Crashlytics.log(level.prefix + "/" + tag + ": " + message);
        } else {
            Crashlytics.log(level.logLevel, tag, message);
        }
    }

    /**
     * logLevel holds the platform constant that logCrashlytics compares with INFO, and prefix is
     * the letter used in the preformatted line.
     */
    public enum LogLevel {
        ERROR(android.util.Log.ERROR, "E"),
        WARN(android.util.Log.WARN, "W"),
        INFO(android.util.Log.INFO, "I"),
        DEBUG(android.util.Log.DEBUG, "D"),
        VERBOSE(android.util.Log.VERBOSE, "V");
        private int logLevel;
        public String prefix;

        LogLevel(int logLevel, String prefix) {
            this.logLevel = logLevel;
            this.prefix = prefix;
        }
    }

}

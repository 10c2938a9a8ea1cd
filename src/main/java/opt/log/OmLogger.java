/*
 * A single shared instance forwards info and debug messages to the Android log, using the caller's
 * tag or OmLogger when none is given.
 */
package opt.log;

import android.util.Log;

/**
 * The app's logger: every message goes to android.util.Log.
 */
public class OmLogger {

    public static final OmLogger logger = new OmLogger();

    private static final String DEFAULT_TAG = "OmLogger";

    public void info(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

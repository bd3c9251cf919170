/*
 * Writes error-level log lines, prefixing each message with two dashes.
 */
package cyvora.com.diya.Utils;

import android.util.Log;

public class Loger {

    public static void LogError(Object tag, Object msg) {
        // A null tag or message throws here; the exception is caught and printed instead.
        try {
            Log.e(tag.toString(), "--" + msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

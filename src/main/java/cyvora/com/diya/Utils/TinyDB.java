/*
 * Reads and writes strings and booleans in one SharedPreferences file, opened by name on each
 * construction, so every new TinyDB sees the same stored values.
 */
package cyvora.com.diya.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "tinydb" preferences file that holds the session (login flag, oauth_token,
 * user name, email, notification token, days left). It is not IntroPrefrence's "intro" file, so
 * clear() on logout keeps the intro marker.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences("tinydb", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads "-1", which callers compare against.
     */
    public String getString(String key) {
        return preferences.getString(key, "-1");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value from the in-memory copy.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing key reads false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        // Removes every key in this file, so later token reads give "-1" and CreateAPi stops
        // adding the Authorization header.
        preferences.edit().clear().apply();
    }
}

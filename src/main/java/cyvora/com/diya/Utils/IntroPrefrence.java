package cyvora.com.diya.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "intro" preferences file. INTRODUCTION, COMINGFROM and the showcase names are
 * keys within it.
 */
public class IntroPrefrence {

    /**
     * Show initial introduction
     */
    public static final String INTRODUCTION = "introduction";

    /**
     * Coming from ?
     */
    public static final String COMINGFROM = "from";

    /**
     * Default value
     */
    public static final String defaultString = "-1";


    public static final String showcaseMain = "showcaseMain";
    public static final String showcaseMyMantra = "showcaseMyMantra";
    public static final String showcaseMyBadges = "showcaseMyBadges";

    /**
     * Prefrence
     */
    private SharedPreferences preferences;

    /**
     * Constructor
     *
     * @param context Context of the current activity.
     */
    public IntroPrefrence(Context context) {
        preferences = context.getSharedPreferences("intro", Context.MODE_PRIVATE);
    }

    /**
     * Get a string from the intro prefrence
     *
     * @param tag Tag of the wanted value.
     * @return The result of the searched tag.
     */
    public String getString(String tag) {
        // A missing tag returns "-1", not null, so an unset value is detected by comparing with
        // defaultString.
        return preferences.getString(tag, defaultString);
    }

    /**
     * Place a string with delivered data.
     *
     * @param tag   Tag of the value you want to insert.
     * @param value Data to insert
     */
    public void putString(String tag, String value) {
        // A null tag or value is ignored without error, and the stored value stays unchanged.
        if (tag == null) return;
        if (value == null) return;

        // apply() writes to disk in the background, but a read right after in this process already
        // sees the new value.
        preferences.edit().putString(tag, value).apply();
    }

    /**
     * Put a boolean value in the intro prefrence
     *
     * @param tag   Tag of the value.
     * @param value Data to insert.
     */
    public void putBoolean(String tag, boolean value) {
        if (tag == null) return;
        preferences.edit().putBoolean(tag, value).apply();
    }

    /**
     * Get a boolean from the intro prefrence
     *
     * @param tag Tag of the wanted Data.
     * @return Data of the tag
     */
    public boolean getBoolean(String tag) {
        // A tag that was never stored reads as false.
        return preferences.getBoolean(tag, false);
    }

    /**
     * Clear the prefrence file.
     */
    public void clear() {
        // Removes every key in this file. Afterwards getString returns "-1" and getBoolean returns
        // false for every tag.
        preferences.edit().clear().apply();
    }
}

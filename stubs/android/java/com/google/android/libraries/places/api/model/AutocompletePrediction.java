// Stand-in for the Google Places SDK's prediction, which isn't served here: texts styled where the query matched.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId, primaryText, fullText;
    /**
     * Only one match range is kept, while the SDK's prediction can mark several.
     */
    private final int matchStart, matchEnd;

    /** The match lies at the same offsets in both texts: the full text starts with the primary one. */
    public AutocompletePrediction(String placeId, String primaryText, String fullText, int matchStart, int matchEnd) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        if (matchStyle != null) {
            spannable.setSpan(matchStyle, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}

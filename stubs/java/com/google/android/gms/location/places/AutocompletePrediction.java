// Stand-in for the old Places API (AutocompletePrediction): one suggested place; the given style marks where the typed text occurs.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle style) {
        if (style == null || query == null || query.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Marks each case-sensitive, non-overlapping occurrence of the whole query, whereas the
        // library spans the matched substrings that the Places service reports.
        for (int i = text.indexOf(query); i >= 0; i = text.indexOf(query, i + query.length())) {
            spannable.setSpan(CharacterStyle.wrap(style), i, i + query.length(), 0);
        }
        return spannable;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public String toString() {
        return fullText;
    }
}

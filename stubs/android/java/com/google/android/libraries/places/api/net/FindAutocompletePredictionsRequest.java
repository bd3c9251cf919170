// Stand-in for the Google Places SDK's prediction request, which isn't served here.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static class Builder {
        private String query;

        /** A session only groups queries for billing, which the stand-in doesn't do. */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            // Keeps only the query; the SDK's request also holds location bias and country and
            // type filters.
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}

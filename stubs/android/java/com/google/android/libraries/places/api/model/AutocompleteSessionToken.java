// Stand-in for the Google Places SDK's session token, which isn't served here.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public class AutocompleteSessionToken {
    private final String id = UUID.randomUUID().toString();

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for the old Places API's filter, which isn't served here; the app declares one and never uses it.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}

// Stand-in for the Maps SDK's bounds, which isn't served here; the app declares one and never uses it.
package com.google.android.gms.maps.model;

public class LatLngBounds {
}

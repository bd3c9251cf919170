// Stand-in for the Google Places SDK's client, which isn't served here; Places.createClient makes it.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Declares only this call; the SDK's client also fetches places and photos.
 */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}

// Stand-in for the Google Places SDK, which isn't served here: predictions come from stubs/android/resources/places.txt ("Name, Region, Country" a line).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class Places {
    private static List<String> places;

    /** Loads the place list; the key is for a server the stand-in doesn't call. */
    public static void initialize(Context context, String apiKey) {
        places = new ArrayList<>();
        Scanner scanner = new Scanner(Places.class.getResourceAsStream("/places.txt"), "UTF-8");
        while (scanner.hasNextLine()) {
            places.add(scanner.nextLine());
        }
        scanner.close();
    }

    /** Predicts the places whose name contains the query, ignoring case. */
    public static PlacesClient createClient(Context context) {
        // Does not check that initialize ran, while the SDK throws IllegalStateException here, so
        // with no list loaded the request fails when called.
        return request -> {
            String query = request.getQuery().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; i < places.size(); i++) {
                String place = places.get(i);
                String name = place.substring(0, place.indexOf(','));
                int start = name.toLowerCase(Locale.ROOT).indexOf(query);
                if (start >= 0) {
                    predictions.add(new AutocompletePrediction("place-" + i, name, place, start, start + query.length()));
                }
            }
            // The task is already complete, while the SDK's completes after a network call.
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        };
    }
}

/*
 * Supplies Google Places autocomplete suggestions to a filterable text view as an ArrayAdapter of
 * PlaceAutocomplete items. When the view filters, performFiltering calls getPredictions on the
 * filter's worker thread. getPredictions sends a Places query and blocks until a response arrives
 * or 10 seconds pass, then turns each prediction into a place id, primary text and full text.
 * publishResults then replaces mResultList on the UI thread and notifies observers. getCount and
 * getItem read only mResultList, not ArrayAdapter's own storage, so the filter must publish a list
 * before either is called.
 */
package cyvora.com.diya.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {


    /**
     * Holds the current suggestions. Only publishResults assigns it, and it stays null until the
     * first result with non-null values.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    private AutocompleteFilter mPlaceFilter = null;
    private LatLngBounds mBounds = null;
    /**
     * These spans are passed to getPrimaryText and getFullText, but only toString of the result is
     * kept, so the styling is dropped.
     */
    private CharacterStyle STYLE_BOLD;
    private CharacterStyle STYLE_NORMAL;
    private final PlacesClient placesClient;

    public PlaceArrayAdapter(Context context, int resource) {
        super(context, resource);
        // Places must already be initialised for the application, or createClient throws.
        placesClient = Places.createClient(context);
        STYLE_BOLD =  new StyleSpan(Typeface.BOLD);
        STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
    }


    @Override
    public int getCount() {
        // Counts mResultList, so items added through ArrayAdapter's add methods are never shown.
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        Log.e("constraint"," -- "+ constraint);
        final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
        // A fresh session token is made for every query, so each filtered string is sent as its
        // own session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        Log.e("place token", token+"");
        final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();

        // Blocks the filter thread for up to 10 seconds waiting for predictions
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        try {
            // On timeout, interruption or failure, the exception is only printed and execution
            // continues to the check below.
            Tasks.await(task, 10, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        // A task that timed out has not completed, and a failed one is not successful, so both
        // fall through and return an empty list rather than calling getResult.
        if (task.isSuccessful()) {
            FindAutocompletePredictionsResponse predictionsResponse = task.getResult();
            if (predictionsResponse != null) {
                for (AutocompletePrediction prediction : predictionsResponse.getAutocompletePredictions()) {
                    // The constructor takes the fields in the order (placeId, area, address), so
                    // the primary text becomes area and the full text becomes address.
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),prediction.getPrimaryText(STYLE_NORMAL).toString(), prediction.getFullText(STYLE_BOLD).toString()));
                }
            }
        }

        return resultList;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, holding no state of its own.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint returns empty results and leaves mResultList as it was. This
                // runs on a worker thread, so mResultList is only replaced in publishResults.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    ArrayList<PlaceAutocomplete> predictions = getPredictions(constraint);
                    if (predictions != null) {
                        // Results
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Only non-null values replace the list, so a null constraint keeps the previous
                // suggestions even though count 0 still invalidates below.
                if (results != null && results.values != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // For example, 3 predictions give count 3 and a refresh. An empty prediction list
                // makes mResultList empty and invalidates the data set, so observers treat the
                // list as no longer valid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its adapter.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence address;
        public CharSequence area;


        PlaceAutocomplete(CharSequence placeId,CharSequence area, CharSequence address) {
            this.placeId = placeId;
            this.area = area;
            this.address = address;
        }

        @Override
        public String toString() {
            // The list row and the text put into the field come from toString, so the full address
            // text is what the user sees and picks.
            return address.toString();
        }
    }
}

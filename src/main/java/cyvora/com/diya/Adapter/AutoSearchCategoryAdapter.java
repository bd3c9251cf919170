package cyvora.com.diya.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyvora.com.diya.Models.Category;
import cyvora.com.diya.R;

/**
 * Autocomplete adapter. Rows come only from the filtered suggestions, so nothing shows until the
 * first filter run.
 */
public class AutoSearchCategoryAdapter extends BaseAdapter implements Filterable {
    private List<Category> suggestions = new ArrayList<>();
    private List<Category> originalList;
    private Filter filter = new CustomFilter();
    Context mContext;

    public AutoSearchCategoryAdapter(Context context, List<Category> categoryList) {
        this.mContext = context;
        this.originalList = categoryList;

    }

    private static class ViewHolder {
        TextView autoText;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids are not stable.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.auto_search_list, parent, false);
            holder = new ViewHolder();
            holder.autoText = convertView.findViewById(R.id.auto_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.autoText.setText(suggestions.get(position).getmCategoryName());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Suggestions are rebuilt from scratch on each run, in a new list that the UI thread
            // does not read. A null list or a null constraint leaves them empty.
            List<Category> matches = new ArrayList<>();
            if (originalList != null && constraint != null) {
                for (int i = 0; i < originalList.size(); i++) {
                    // This is a case-insensitive substring match: "med" matches both "Meditation"
                    // and "Remedy".
                    if (originalList.get(i).getmCategoryName().toLowerCase().contains(constraint.toString().toLowerCase())) { // Compare item in original list if it contains constraints.
                        matches.add(originalList.get(i)); // If TRUE add item in Suggestions.
                    }
                }
            }
            FilterResults results = new FilterResults(); // Create new Filter Results and return this to publishResults;
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The new list is swapped in on the UI thread, just before the views are told.
            suggestions = (List<Category>) results.values;
            // An empty result marks the data invalidated. Any match only signals a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}

/*
 * RecyclerView adapter that shows one row per Category, with a round image loaded by Picasso and
 * the category name. It reports the Category of a tapped row to the ClickListener given at
 * construction. The listener is attached again in MyViewHolder.bind on every bind, so a recycled
 * row reports the category it shows now.
 */
package cyvora.com.diya.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyvora.com.diya.Models.Category;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    Context context;
    ArrayList<Category> categoryArrayList;
    /**
     * This holds only the most recently bound category; bind gets the item fetched from the list
     * again.
     */
    Category category;

    public CategoryAdapter(Context context, ArrayList<Category> categoryArrayList, ClickListener clickListener) {
        this.context = context;
        this.categoryArrayList = categoryArrayList;
        this.clickListener = clickListener;
    }

    ClickListener clickListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        category = categoryArrayList.get(position);

        Picasso.get().load(category.getmCategoryImageUrl()).transform(new CircleTransform())
                .error(R.drawable.app)
                .into(holder.ivCategoryImage);

        holder.tvCategoryName.setText(category.getmCategoryName());
        // Each bind replaces the earlier click listener on itemView, so a tap never reports a
        // category the row showed before.
        holder.bind(categoryArrayList.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return categoryArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryImage;

        public MyViewHolder(View view) {
            super(view);
            tvCategoryName = view.findViewById(R.id.tv_category_name);
            ivCategoryImage = view.findViewById(R.id.iv_category);
        }


        /**
         * The Category is captured in the listener itself, so a tap reports the item bound at that
         * time and does not look up a position later.
         */
        public void bind(final Category category, final ClickListener clickListner) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListner.onClick(category);
                }
            });
        }

    }

    /**
     * The caller implements this; it is called on the UI thread with the tapped row's category.
     */
    public interface ClickListener {
        void onClick(Category category);
    }
}

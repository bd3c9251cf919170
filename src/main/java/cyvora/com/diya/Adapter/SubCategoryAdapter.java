/*
 * Lists sub categories in a RecyclerView, one rv_sub_category row for each entry, showing a
 * circular Picasso-loaded image and the mantra name. Taps are reported through the CallBack given
 * to the constructor. onBindViewHolder fills the row and then calls bind, which gives the row a
 * listener tied to the item it now shows.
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

import cyvora.com.diya.Models.SubCategory;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {

    CallBack callBack;
    /**
     * Holds the item bound most recently. Each bind overwrites it, so it means nothing between
     * binds.
     */
    SubCategory subCategory;
    Context context;
    ArrayList<SubCategory> subCategoryArrayList;
    public SubCategoryAdapter(Context context, ArrayList<SubCategory> subCategoryArrayList, CallBack callBack ){
        this.context = context;
        this.subCategoryArrayList = subCategoryArrayList;
        this.callBack = callBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_sub_category, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubCategoryName;
        ImageView ivSubCategory;

        public MyViewHolder(View view) {
            super(view);
            tvSubCategoryName = view.findViewById(R.id.tvSubCategoryName);
            ivSubCategory = view.findViewById(R.id.ivSubCategory);
        }


        /**
         * setOnClickListener replaces the previous listener, so a recycled row reports only the
         * item bound last, never an earlier one.
         */
        public void bind(final SubCategory subCategory, final CallBack callback) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is called without a null check when the row is tapped, so a
                    // null CallBack from the constructor must not be passed.
                    callback.onClick(subCategory);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {
        subCategory = subCategoryArrayList.get(position);
        // If the image fails to load, the app drawable is shown.
        Picasso.get().load(subCategory.getMantraImage()).transform(new CircleTransform()).error(R.drawable.app).into(holder.ivSubCategory);
        holder.tvSubCategoryName.setText(subCategory.getMantraName());
        // This is the same object as the subCategory field just read, fetched again by position.
        holder.bind(subCategoryArrayList.get(position), callBack);
    }


    @Override
    public int getItemCount() {
        return subCategoryArrayList.size();
    }

    /*
     * Receives the sub category whose item was clicked
     * */
    public interface CallBack{
        /**
         * Called on the UI thread from the row's click listener.
         */
        public void onClick(SubCategory subCategory);
    }
}

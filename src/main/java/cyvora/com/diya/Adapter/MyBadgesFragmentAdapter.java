/*
 * Shows a list of badges in a RecyclerView, one rv_my_badges row for each MyBadges entry. Each
 * bound row loads the badge logo into a circular image with Picasso, shows the badge name, and
 * styles an overlay layout by the badge's active flag. The adapter keeps the caller's list itself
 * rather than a copy, so the caller must call the notify methods after changing it.
 */
package cyvora.com.diya.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyvora.com.diya.Models.MyBadges;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;

public class MyBadgesFragmentAdapter extends RecyclerView.Adapter<MyBadgesFragmentAdapter.MyViewHolder> {

    /**
     * Holds the badge bound most recently. Each onBindViewHolder call overwrites it, so it means
     * nothing between binds.
     */
    MyBadges myBadges;
    Context context;
    ArrayList<MyBadges> myBadgesArrayList;
    /**
     * The list is stored without copying, and getItemCount and onBindViewHolder read it directly.
     */
    public MyBadgesFragmentAdapter(Context context, ArrayList<MyBadges> myBadgesArrayList){
        this.context = context;
        this.myBadgesArrayList = myBadgesArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_my_badges, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up the row's three child views once per inflated row, so rebinding a recycled row
     * needs no findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvBadgesName;
        ImageView ivBadges;
        LinearLayout ll_active;

        public MyViewHolder(View view) {
            super(view);
            tvBadgesName = view.findViewById(R.id.tvBadgesName);
            ivBadges = view.findViewById(R.id.ivMyBadges);
            ll_active = view.findViewById(R.id.ll_active);
        }

    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {

            // The badge is read by adapter position. Both branches below set the background and
            // the alpha, because a recycled row would otherwise keep the previous badge's styling.
            myBadges = myBadgesArrayList.get(position);
            // If the logo fails to load, the app drawable is shown instead.
            Picasso.get().load(myBadges.getLogo()).transform(new CircleTransform()).error(R.drawable.app).into(holder.ivBadges);
            holder.tvBadgesName.setText(myBadges.getName());

        // Inactive badges are dimmed by a half-transparent overlay
        if (myBadges.isIs_active()) {
            holder.ll_active.setBackgroundColor(context.getResources().getColor(R.color.white));
            // An alpha of 0 makes the overlay fully transparent, so an active badge shows
            // undimmed.
            holder.ll_active.setAlpha(0);
        } else{
            holder.ll_active.setBackgroundColor(context.getResources().getColor(R.color.appBG));
            holder.ll_active.setAlpha(0.50f);
        }
    }


    @Override
    public int getItemCount() {
        return myBadgesArrayList.size();
    }

}

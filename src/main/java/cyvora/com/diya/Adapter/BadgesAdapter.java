/*
 * RecyclerView adapter that shows one expandable row per MyBadges entry: a title, a round logo
 * loaded by Picasso, and a description hidden until the row's header is tapped. Each holder keeps
 * its own expanded state in flag, which a click listener set once in the holder's constructor
 * toggles. onBindViewHolder resets that state, so a recycled holder always shows its new badge
 * collapsed.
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

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.MyViewHolder> {
    ArrayList<MyBadges> arrayList;
    MyBadges myBadges;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvBadgesTitle;
        TextView tvBadgesDesc;
        LinearLayout linearLayout;
        ImageView ivDropDown;
        ImageView ivLogo;
        /**
         * "select" means collapsed and "no" means expanded; the click switches between these two
         * values.
         */
        String flag = "select";

        public MyViewHolder(View view) {
            super(view);
            tvBadgesTitle = view.findViewById(R.id.tvHeader);
            tvBadgesDesc = view.findViewById(R.id.tvChild);
            ivDropDown = view.findViewById(R.id.iv_down_Arrow);
            linearLayout = view.findViewById(R.id.ll_click);
            ivLogo = view.findViewById(R.id.ivLogo);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow image and the description visibility change together with flag, so
                    // the three always agree.
                    if (flag.equals("select")) {
                        flag = "no";
                        ivDropDown.setImageResource(R.mipmap.up_arrow_point_to_right);
                        tvBadgesDesc.setVisibility(View.VISIBLE);
                    } else {
                        flag = "select";
                        ivDropDown.setImageResource(R.mipmap.down_arrow);
                        tvBadgesDesc.setVisibility(View.GONE);
                    }
                }
            });
        }


    }


    public BadgesAdapter(Context context, ArrayList<MyBadges> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_badges_overview, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // myBadges holds only the most recently bound item and is overwritten on every bind.
        myBadges = arrayList.get(position);
        holder.tvBadgesTitle.setText(myBadges.getmBadgesName());
        // A reused holder may have been expanded for another badge, so each bind starts collapsed.
        holder.flag = "select";
        holder.ivDropDown.setImageResource(R.mipmap.down_arrow);
        holder.tvBadgesDesc.setVisibility(View.GONE);
        holder.tvBadgesDesc.setText(myBadges.getmBadgesDesc());

        // If the load fails, Picasso shows the app drawable in place of the logo.
        Picasso.get().load(myBadges.getmBadgesImageUrl()).transform(new CircleTransform())
                .error(R.drawable.app)
                .into(holder.ivLogo);
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is held by reference and not
        // copied. Changes the caller makes to it show up here only after the adapter is notified.
        return arrayList.size();
    }
}

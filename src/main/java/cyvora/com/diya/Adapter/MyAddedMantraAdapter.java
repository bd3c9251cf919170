/*
 * RecyclerView adapter that shows each added mantra as a row with a round image, its category, its
 * name and a seven-day strip. onBindViewHolder walks the mantra's week list, where index 0 is
 * Monday and index 6 is Sunday. It gives each day a tick or a disabled background and shows
 * connector views between neighbouring done days, so runs of done days appear joined. Taps on the
 * row and on the remove icon go to the ClickListener given at construction.
 */
package cyvora.com.diya.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyvora.com.diya.Models.MyGoals.MyMyntraAdded;
import cyvora.com.diya.Models.MyGoals.Weeks;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;

public class MyAddedMantraAdapter extends RecyclerView.Adapter<MyAddedMantraAdapter.MyViewHolder> {
    private Context context;
    /**
     * The list is held by reference and not copied, so changes the caller makes show up here only
     * after the adapter is notified.
     */
    ArrayList<MyMyntraAdded> myAddedMantraArrayList;
    ClickListener clickListener;

    public MyAddedMantraAdapter(Context context, ArrayList<MyMyntraAdded> myAddedMantraArrayList, ClickListener clickListener) {
        this.context = context;
        this.myAddedMantraArrayList = myAddedMantraArrayList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_mygoal_and_problem, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyMyntraAdded myAddedMantra = myAddedMantraArrayList.get(position);
        Picasso.get().load(myAddedMantra.getImage_file_path()).transform(new CircleTransform())
                .error(R.drawable.app)
                .into(holder.ivMantra);

        holder.tvCategoryNameMyAddedMantra.setText(myAddedMantra.getCategory_name());
        holder.tvMantraName.setText(myAddedMantra.getName());
        // Entries are read by index, with 0 to 6 mapping to Monday to Sunday. Entries past index 6
        // match no branch and are ignored.
        ArrayList<Weeks> week = myAddedMantra.getWeek();
        // A recycled row still shows the links of the mantra it held before, so all are hidden
        // first.
        for (View link : new View[]{holder.viewR1, holder.viewR2, holder.viewR3, holder.viewR4, holder.viewR5, holder.viewR6,
                holder.viewL2, holder.viewL3, holder.viewL4, holder.viewL5, holder.viewL6, holder.viewL7}) {
            link.setVisibility(View.INVISIBLE);
        }
        // mark each done day and link it to done neighbouring days
        for (int i = 0; i < week.size(); i++) {
            // Each day's own status is compared ignoring case. From index 1 on, neighbour statuses
            // are compared with equals, so only exactly "Done" counts as a done neighbour there.
            String status = week.get(i).getStatus();

            // Monday has no left neighbour, so only its link to Tuesday is checked. A done Monday
            // reads index 1, so the list needs at least two entries.
            if (i == 0) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvMonday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String nextStatus = week.get(i + 1).getStatus();
                    if (nextStatus.equalsIgnoreCase("Done")) {
                        // Connector pair k links day k to day k+1: viewR1 sits on Monday's right
                        // and viewL2 on Tuesday's left. Each pair is set from both sides, which is
                        // harmless because the loop only ever makes connectors visible.
                        holder.viewR1.setVisibility(View.VISIBLE);
                        holder.viewL2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A day that is not done draws no connector. Neither neighbour links to it
                    // either, because their checks need this day's status to be Done.
                    holder.tvMonday.setBackgroundResource(R.drawable.disable_date);

                }
            }
            // Worked example, for weeks [Done, Done, Pending, Done, Done, Done, Pending]. Monday
            // and Tuesday get ticks and pair 1 (R1/L2) appears. Wednesday and Sunday get the
            // disabled background. Thursday to Saturday get ticks, with pairs 4 and 5 shown. Pairs
            // 2, 3 and 6 stay hidden because one side of each is not done.
            if (i == 1) {

                if (status.equalsIgnoreCase("Done")) {
                    holder.tvTuesday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    // Middle days read both neighbours, so a done day at index i from 1 to 5 needs
                    // an entry at i + 1.
                    String previousStatus = week.get(i - 1).getStatus();
                    String nextStatus = week.get(i + 1).getStatus();
                    if (nextStatus.equals("Done")) {
                        holder.viewR2.setVisibility(View.VISIBLE);
                        holder.viewL3.setVisibility(View.VISIBLE);
                    }
                    if (previousStatus.equals("Done")) {
                        holder.viewL2.setVisibility(View.VISIBLE);
                        holder.viewR1.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.tvTuesday.setBackgroundResource(R.drawable.disable_date);
                }
            }
            // Wednesday follows Tuesday's pattern one day later: pair 3 joins it to Thursday and
            // pair 2 joins it back to Tuesday.
            if (i == 2) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvWenusday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String nextStatus = week.get(i + 1).getStatus();
                    String previousStatus = week.get(i - 1).getStatus();
                    if (nextStatus.equals("Done")) {
                        holder.viewR3.setVisibility(View.VISIBLE);
                        holder.viewL4.setVisibility(View.VISIBLE);
                    }
                    if (previousStatus.equals("Done")) {
                        holder.viewL3.setVisibility(View.VISIBLE);
                        holder.viewR2.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvWenusday.setBackgroundResource(R.drawable.disable_date);
                }
            }
            // Thursday uses pair 4 forward and pair 3 back.
            if (i == 3) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvThuday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String nextStatus = week.get(i + 1).getStatus();
                    String previousStatus = week.get(i - 1).getStatus();
                    if (nextStatus.equals("Done")) {
                        holder.viewR4.setVisibility(View.VISIBLE);
                        holder.viewL5.setVisibility(View.VISIBLE);
                    }
                    if (previousStatus.equals("Done")) {
                        holder.viewL4.setVisibility(View.VISIBLE);
                        holder.viewR3.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvThuday.setBackgroundResource(R.drawable.disable_date);
                }
            }
            // Friday uses pair 5 forward and pair 4 back.
            if (i == 4) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvFriday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String nextStatus = week.get(i + 1).getStatus();
                    String previousStatus = week.get(i - 1).getStatus();
                    Log.e("status", nextStatus + "--" + previousStatus);
                    if (nextStatus.equals("Done")) {
                        holder.viewR5.setVisibility(View.VISIBLE);
                        holder.viewL6.setVisibility(View.VISIBLE);
                    }
                    if (previousStatus.equals("Done")) {
                        holder.viewL5.setVisibility(View.VISIBLE);
                        holder.viewR4.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.tvFriday.setBackgroundResource(R.drawable.disable_date);
                }
            }
            // Saturday's forward link, pair 6, is the last connector before Sunday.
            if (i == 5) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvSaturday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String nextStatus = week.get(i + 1).getStatus();
                    String previousStatus = week.get(i - 1).getStatus();
                    if (nextStatus.equals("Done")) {
                        holder.viewR6.setVisibility(View.VISIBLE);
                        holder.viewL7.setVisibility(View.VISIBLE);
                    }
                    if (previousStatus.equals("Done")) {
                        holder.viewL6.setVisibility(View.VISIBLE);
                        holder.viewR5.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvSaturday.setBackgroundResource(R.drawable.disable_date);
                }
            }
            // Sunday has no right neighbour, so it reads only index 5 and can show only the pair
            // that joins it to Saturday.
            if (i == 6) {
                if (status.equalsIgnoreCase("Done")) {
                    holder.tvSunday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String previousStatus = week.get(i - 1).getStatus();
                    if (previousStatus.equals("Done")) {
                        holder.viewL7.setVisibility(View.VISIBLE);
                        holder.viewR6.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvSunday.setBackgroundResource(R.drawable.disable_date);
                }
            }
        }

        // The listener captures the MyMyntraAdded bound here, so a tap reports this row's current
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(myAddedMantra);

            }
        });
        holder.ivRemoveMantra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at this bind. After items are removed or moved,
                // other rows report their old positions until they are bound again.
                clickListener.removeItem(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return myAddedMantraArrayList.size();
    }

    /**
     * Holds the row's views. Day views one1 to seven1 are Monday to Sunday. viewLeftN sits on the
     * left of day N and viewRightN on its right, so day 1 has no left connector and day 7 has no
     * right one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryNameMyAddedMantra;
        TextView tvMantraName;
        ImageView ivMantra;
        ProgressBar progressBar;
        ImageView ivRemoveMantra;
        TextView tvMonday, tvTuesday, tvWenusday, tvThuday, tvFriday, tvSaturday, tvSunday;
        View viewL2, viewL3, viewL4, viewL5, viewL6, viewL7;
        View viewR1, viewR2, viewR3, viewR4, viewR5, viewR6;


        public MyViewHolder(View view) {
            super(view);
            tvCategoryNameMyAddedMantra = view.findViewById(R.id.tvCategoryNameMyAddedMantra);
            tvMantraName = view.findViewById(R.id.tvSubCategoryNameMyAddedMantra);
            ivMantra = view.findViewById(R.id.ivSubCategoryMyAddedMantra);
            ivRemoveMantra = view.findViewById(R.id.iv_remove_mantra);
            tvMonday = view.findViewById(R.id.one1);
            tvTuesday = view.findViewById(R.id.two1);
            tvWenusday = view.findViewById(R.id.three1);
            tvThuday = view.findViewById(R.id.four1);
            tvFriday = view.findViewById(R.id.five1);
            tvSaturday = view.findViewById(R.id.six1);
            tvSunday = view.findViewById(R.id.seven1);
            viewL2 = view.findViewById(R.id.viewLeft2);
            viewL3 = view.findViewById(R.id.viewLeft3);
            viewL4 = view.findViewById(R.id.viewLeft4);
            viewL5 = view.findViewById(R.id.viewLeft5);
            viewL6 = view.findViewById(R.id.viewLeft6);
            viewL7 = view.findViewById(R.id.viewLeft7);
            viewR1 = view.findViewById(R.id.viewRight1);
            viewR2 = view.findViewById(R.id.viewRight2);
            viewR3 = view.findViewById(R.id.viewRight3);
            viewR4 = view.findViewById(R.id.viewRight4);
            viewR5 = view.findViewById(R.id.viewRight5);
            viewR6 = view.findViewById(R.id.viewRight6);
            progressBar = view.findViewById(R.id.oneP4);


        }
    }

    /**
     * removeItem is given the adapter position of the row whose remove icon was tapped; onClick is
     * given the mantra itself.
     */
    public interface ClickListener {
        void onClick(MyMyntraAdded myAddedMantra);

        void removeItem(int id);
    }
}

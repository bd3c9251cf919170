/*
 * Lists subscription plans with their name, rupee price and description, and turns a tap on a plan
 * into a purchase flow. Tapping a row reads the stored expire_days from TinyDB. A positive value
 * shows an info message instead of purchasing. Otherwise it requests a purchase URL for the plan's
 * id through ServiceGenerator and opens the returned URL in a browser. The Activity is needed for
 * TinyDB, the info message, the API call and starting the browser activity.
 */
package cyvora.com.diya.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Models.PlanModel;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.diya.Utils.Util;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.MyViewHolder> {

    private Activity context;
    /**
     * Stored without copying; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList< PlanModel> addPlanDetailsArrayList;

    public SubscriptionPlanAdapter(Activity context, ArrayList<PlanModel> addPlanDetailsArrayList) {
        this.context = context;
        this.addPlanDetailsArrayList = addPlanDetailsArrayList;
    }

    @Override
    public SubscriptionPlanAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_add_subscription, parent, false);
        return new SubscriptionPlanAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubscriptionPlanAdapter.MyViewHolder holder, int position) {
        PlanModel modelItem = addPlanDetailsArrayList.get(position);

        holder.tvPlanName.setText(modelItem.getName());
        // The price is joined as text after the rupee sign, so a price of 499 shows as "₹ 499".
        holder.tvPlanPrice.setText("₹ "+modelItem.getPrice());
        holder.tvPlanDescription.setText(modelItem.getDescription());

        // The listener is replaced on every bind and captures this position's modelItem, so a
        // recycled row buys the plan it now shows.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TinyDB tinyDB = new TinyDB(context);
                // expire_days is read fresh on every tap and must hold integer text, since
                // parseInt throws NumberFormatException on anything else.
                int expire_days = Integer.parseInt(tinyDB.getString("expire_days"));

                // For example, 5 shows the message and sends no request, while 0 or a negative
                // value goes on to request the purchase URL.
                if (expire_days > 0) {
                    Util.showInfo(context, "You already have an active plan, Please subscribe to new plan once the current plan expires!");
                } else {
                    ServiceGenerator.ServiceGeneratorInterface sgi = new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> response) {
                            try {

                                // Expects a body shaped like {"data":{"url":...}}. A null body or
                                // a missing key throws, which is caught below, so no browser
                                // opens.
                                String url = new JSONObject(response.body().toString()).getJSONObject("data").getString("url");

                                // Open the purchase page in a browser
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(browserIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The plan id is passed as a string, and sgi handles the successful response.
                    // The ServiceGenerator instance is not kept.
                    new ServiceGenerator(context, sgi, ServiceGenerator.CreateAPi(context).generate_purchase_plan_url(modelItem.getId()+""));

                }
            }

        });
    }


    @Override
    public int getItemCount() {
        return addPlanDetailsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlanName;
        LinearLayout mainView;
        TextView tvPlanPrice;
        TextView tvPlanDescription;

        public MyViewHolder(View view) {
            super(view);
            tvPlanName = view.findViewById(R.id.tvPlanName);
            mainView = view.findViewById(R.id.mainView);
            tvPlanPrice = view.findViewById(R.id.tvPlanPrice);
            tvPlanDescription = view.findViewById(R.id.tvPlanDescription);
        }
    }
}

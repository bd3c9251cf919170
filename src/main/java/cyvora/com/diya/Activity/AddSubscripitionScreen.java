/*
 * Lists the subscription plans fetched from the server. onCreate binds the views, then hands a
 * get_plan() call to ServiceGenerator. On success, Gson maps the "data" array into PlanModel
 * objects, the RecyclerView gets a vertical layout manager, and setPlanAdapter attaches a
 * SubscriptionPlanAdapter over the parsed list. No adapter is set until that callback runs, so a
 * failed parse leaves the list empty. The back icon finishes the activity.
 */
package cyvora.com.diya.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.SubscriptionPlanAdapter;
import cyvora.com.diya.Models.PlanModel;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;

public class AddSubscripitionScreen extends AppCompatActivity {

    private ArrayList<PlanModel> addPlanDetailsArrayList;
    private SubscriptionPlanAdapter subscriptionPlanAdapter;
    private RecyclerView rvAddSubscriptionPlan;
    private ImageView ivBackSubscription;
    private AddSubscripitionScreen addSubscripitionScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subscripition_screen);
        addSubscripitionScreen=this;

        ivBackSubscription=findViewById(R.id.iv_back_addSubscription);
        rvAddSubscriptionPlan=findViewById(R.id.rv_subscription);
        // Only a starting value: the success callback replaces this field with the new list Gson
        // builds, rather than filling this one.
        addPlanDetailsArrayList=new ArrayList<>();

        new ServiceGenerator(addSubscripitionScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().toString());
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    Gson gson=new Gson();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<PlanModel>
                    // type, which a plain class literal would lose to erasure.
                    Type t=new TypeToken<ArrayList<PlanModel>>(){}.getType();
                    // A malformed entry makes Gson throw here, so nothing below runs and no
                    // adapter is attached.
                    addPlanDetailsArrayList=gson.fromJson(jsonArray.toString(),t);
                    rvAddSubscriptionPlan.setHasFixedSize(true);
                    rvAddSubscriptionPlan.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                    setPlanAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(addSubscripitionScreen).get_plan());

      ivBackSubscription.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              finish();
          }
      });

    }

    /**
     * Called only after parsing, because the adapter is built from whatever list the field holds
     * at that moment.
     */
    private void setPlanAdapter() {
        subscriptionPlanAdapter=new SubscriptionPlanAdapter(AddSubscripitionScreen.this,addPlanDetailsArrayList);
        rvAddSubscriptionPlan.setAdapter(subscriptionPlanAdapter);
    }
}

/*
 * Shows the user's badges loaded from the server. onCreate creates an empty list, hands a
 * get_badges() call to ServiceGenerator, and then attaches a BadgesAdapter built over that same
 * list, so the list is the state the callback and the adapter share. The success callback gives
 * the RecyclerView a vertical layout manager and appends one MyBadges per entry of the "data"
 * array, taking its name, description and logo URL. The back icon closes the screen.
 */
package cyvora.com.diya.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.BadgesAdapter;
import cyvora.com.diya.Models.MyBadges;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;

public class BadgesOverviewScreen extends AppCompatActivity {

    private RecyclerView rvBadges;
    private BadgesAdapter badgesAdapter;
    private ArrayList<MyBadges> arrayList;
    private ImageView ivBackBadges;
    private BadgesOverviewScreen badgesOverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badges_overview_screen);
        badgesOverview=this;


        rvBadges=findViewById(R.id.rv_badges_list);
        ivBackBadges=findViewById(R.id.iv_back_badgesOverview);
        arrayList=new ArrayList<>();

        ivBackBadges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new ServiceGenerator(badgesOverview, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The layout manager is set first, so the badges parsed before a bad entry
                    // still show.
                    rvBadges.setHasFixedSize(true);
                    rvBadges.setLayoutManager(new LinearLayoutManager(badgesOverview,LinearLayoutManager.VERTICAL,false));
                    JSONObject jsonObject=new JSONObject(response.body().toString());
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    // Each entry needs all three string keys; a missing one throws JSONException,
                    // which ends the loop, so the entries after it are dropped.
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject dataObject=jsonArray.getJSONObject(i);
                        String name=dataObject.getString("name");
                        String desc=dataObject.getString("description");
                        String logo=dataObject.getString("logo");
                        MyBadges myBadges=new MyBadges();
                        myBadges.setmBadgesName(name);
                        myBadges.setmBadgesDesc(desc);
                        myBadges.setmBadgesImageUrl(logo);
                        // Appends to the same list object the adapter was given, rather than
                        // building a new one.
                        arrayList.add(myBadges);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },ServiceGenerator.CreateAPi(badgesOverview).get_badges());

        // Built right after the request is handed off, over the list that the success callback
        // appends to.
        badgesAdapter=new BadgesAdapter(badgesOverview,arrayList);
        rvBadges.setAdapter(badgesAdapter);
        badgesAdapter.notifyDataSetChanged();

    }
}

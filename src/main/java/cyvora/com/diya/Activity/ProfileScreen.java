/*
 * Fetches the signed-in user's profile with the stored OAuth token and fills the name, email, plan
 * and photo views from the reply. The displayed name and email are also saved to TinyDB under
 * userName and email. The edit link replaces this screen with the profile editor.
 */
package cyvora.com.diya.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class ProfileScreen extends AppCompatActivity {

    private ProfileScreen profileScreen;
    private TextView etFirstName, etEmailId,editProfile,price,desc;
    private ImageView ivBackManagePr, ivProfiePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        this.profileScreen = this;
        initView();
        // Views are filled only inside the OnSuccess callback; until it runs they keep their
        // layout defaults.
        new ServiceGenerator(profileScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // If any of these four fields is missing, the exception goes to the outer
                    // catch, skipping the TinyDB writes, the plan and the photo.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String firstName = dataObject.getString("first_name");
                    String lastName = dataObject.getString("last_name");
                    String emailId = dataObject.getString("email");
                    String profilePic = dataObject.getString("profile_pic");
                    etFirstName.setText(firstName+" "+lastName);
                    etEmailId.setText(emailId);
                    etEmailId.setEnabled(false);

                    // Stores the combined text, so first_name A and last_name B are saved as "A
                    // B".
                    new TinyDB(profileScreen).putString("userName", etFirstName.getText().toString());
                    new TinyDB(profileScreen).putString("email", etEmailId.getText().toString());

                    // The plan is optional: a missing plan object or key hides the whole plan
                    // section instead of aborting the rest of the profile.
                    try {
                        desc.setText(dataObject.getJSONObject("plan").getString("description"));
                        String interval = dataObject.getJSONObject("plan").getString("interval");
                        // For price 199 and interval month, the label reads "₹ 199 / month".
                        price.setText("₹ "+dataObject.getJSONObject("plan").getString("price")+ " / "+ interval);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        findViewById(R.id.plan).setVisibility(View.GONE);
                    }


                    // The app_round drawable shows while loading and when loading fails; the
                    // loaded image passes through CircleTransform.
                    Picasso.get().load(profilePic).error(R.drawable.app_round).placeholder(R.drawable.app_round).transform(new CircleTransform()).into(ivProfiePic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(profileScreen).get_user_profile(new TinyDB(profileScreen).getString("oauth_token")));


        ivBackManagePr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(profileScreen,ManageProfileScreen.class));
                // Finishing here means that backing out of the editor skips this screen.
                finish();
            }
        });
    }

    private void initView() {
        etFirstName = findViewById(R.id.etfirstNameMangePr);
        etEmailId = findViewById(R.id.etemailManagePr);
        ivBackManagePr = findViewById(R.id.iv_back_managePr);
        ivProfiePic = findViewById(R.id.ivProfilePic);
        price=findViewById(R.id.price);
        desc=findViewById(R.id.desc);
        editProfile=findViewById(R.id.editProfile);
    }
}

/*
 * Hosts the main dashboard and stores how much of the user's subscription is left. onCreate reads
 * the playMantra flag and mantraId from the launching intent, asks the server through
 * subscriptions_remaining for expire_days and total_days, and then chooses the first fragment for
 * frameContainer. The subscription callback saves both numbers in TinyDB as strings and, when
 * expire_days is zero or below, cancels the alarm aimed at AlarmReceiver.
 */
package cyvora.com.diya.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Fragments.DashboardFragment;
import cyvora.com.diya.Fragments.PlayMantraFragment;
import cyvora.com.diya.R;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class DashboardScreen extends AppCompatActivity {
    DashboardScreen dashboardScreen;
    String flag = "";
    int mantraId;
    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        dashboardScreen = this;
        tinyDB = new TinyDB(dashboardScreen);

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, which the null check before the
        // fragment choice handles.
        flag = intent.getStringExtra("playMantra");
        // Defaults to 0 when the intent carries no mantraId.
        mantraId = intent.getIntExtra("mantraId", 0);

        Log.e("introDas", new IntroPrefrence(dashboardScreen).getString("introduction"));

        new ServiceGenerator(dashboardScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    int expire_days = dataObject.getInt("expire_days");
                    int total_days = dataObject.getInt("total_days");
                    // Zero counts as expired too: with expire_days 0 or -3 the alarm is cancelled,
                    // with 1 it is kept.
                    if (expire_days <= 0) {
                        try {
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent myIntent;
                            PendingIntent pendingIntent;
                            myIntent = new Intent(DashboardScreen.this, AlarmReceiver.class);
                            // cancel only removes an alarm whose PendingIntent matches this one,
                            // by the same AlarmReceiver intent and request code 0. The flags come
                            // from the new Intent, which are 0.
                            pendingIntent = PendingIntent.getBroadcast(DashboardScreen.this, 0, myIntent, myIntent.getFlags());
                            alarmManager.cancel(pendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Its own try block around the cancel means a failure there still lets both
                    // values be saved here.
                    tinyDB.putString("expire_days", String.valueOf(expire_days));
                    tinyDB.putString("total_days", String.valueOf(total_days));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(dashboardScreen).subscriptions_remaining());

        // When started with "playMantra", PlayMantraFragment is added directly, with mantraId and
        // isFromNotification set to true. Any other start shows DashboardFragment. A recreated
        // screen already has its fragment back from the saved state, so nothing is added then.
        if (savedInstanceState == null && flag != null && flag.equals("playMantra")) {
            PlayMantraFragment playMantraFragment = new PlayMantraFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mantraId", mantraId);
            bundle.putString("playMantra", "playMantra");
            bundle.putBoolean("isFromNotification", true);
            playMantraFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, playMantraFragment).commit();
        } else if (savedInstanceState == null) {
            // replace rather than add, so any fragment already in the container is swapped out.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new DashboardFragment()).commit();
        }
    }

    /**
     * Only delegates to the default behaviour, which pops the fragment back stack if it has
     * entries and otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * The screen offered before login lets the user sign up, log in by email or log in with Facebook.
 * For Facebook, a LoginButton built in code is clicked from a text view. The SDK callback passes
 * its access token to handleFacebookAccessToken, which signs in to Firebase and then asks the
 * backend whether the account exists. For a known user it saves the session in TinyDB, schedules
 * daily reminder alarms through reminderNotificationApi and opens the intro or dashboard screen;
 * an unknown user goes to sign-up with the Firebase profile. onActivityResult must forward results
 * to mCallbackManager or the Facebook callback never runs.
 */
package cyvora.com.diya.Activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Models.FirebaseUserModel;
import cyvora.com.diya.Models.Reminder;
import cyvora.com.diya.R;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.Loger;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.diya.Utils.Util;

public class LoginPreviewScreen extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds this activity so the anonymous callbacks below can pass it as a Context, where this
     * would mean the callback.
     */
    LoginPreviewScreen mLoginPreviewScreen;
    TextView tvFacebookPreview,tvSignUpPreview,tvLoginPreview;
    /**
     * Receives the login results that onActivityResult forwards and hands them to the callback
     * registered on loginButton.
     */
    CallbackManager mCallbackManager;
    /**
     * Created in onCreate rather than found in the layout; the Facebook text view triggers it
     * through callOnClick.
     */
    LoginButton loginButton;
    String id;
    ImageView ivSplash;
    /**
     * Loading dialog shown when the Firebase sign-in starts and dismissed when its completion
     * listener runs.
     */
    Dialog dialog;
    LottieAnimationView
            slideuplotte;
    FirebaseAuth mAuth;
    /**
     * The token is read from TinyDB once in onCreate and sent to the backend's facebookLogin call;
     * a later change to the stored token does not update this field.
     */
    String mFcmToken, mDeviceType = "android";
    /**
     * reminderNotificationApi appends to both lists on every fetch and never clears them, so
     * repeated fetches accumulate entries.
     */
    ArrayList<Reminder> reminderArrayList;
    ArrayList<PendingIntent> intentPendingArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_preview);
        mLoginPreviewScreen = this;
        reminderArrayList = new ArrayList<>();
        intentPendingArray = new ArrayList<>();
        mFcmToken = new TinyDB(getApplicationContext()).getString("notificationToken");
        mAuth = FirebaseAuth.getInstance();
        initView();
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        loginButton = new LoginButton(LoginPreviewScreen.this);
        // Asks Facebook for email and public_profile read access; the Firebase user's email is
        // then sent to the backend.
        loginButton.setReadPermissions("email", "public_profile");

        // Only onSuccess continues the login; cancel and error are just logged and leave the user
        // on this screen.
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    Loger.LogError("onSuccess", "facebook:onSuccess:" + loginResult);
                    handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Loger.LogError("onCancel", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Loger.LogError("onError", "facebook:onError -- " + error);
            }
        });

        // Runs after all setup so a saved session skips straight to the dashboard; clearing the
        // task stops Back from returning here.
        if (new TinyDB(getApplicationContext()).getBoolean("isLogin")) {
            Intent intent = new Intent(mLoginPreviewScreen, DashboardScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Binds the three text views and routes their clicks to onClick.
     */
    private void initView() {
        tvFacebookPreview = findViewById(R.id.loginFacebookPreview);
        tvLoginPreview = findViewById(R.id.tvLoginPreview);
        tvSignUpPreview = findViewById(R.id.tvSignUpPreview);
        slideuplotte = findViewById(R.id.slideuplotte);
        tvSignUpPreview.setOnClickListener(this);
        tvLoginPreview.setOnClickListener(this);
        tvFacebookPreview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginFacebookPreview:
                // Starts the Facebook login flow; its result comes back through onActivityResult
                // to the callback registered in onCreate.
                loginButton.callOnClick();
                break;
            case R.id.tvSignUpPreview:
                Intent signUpIntent = new Intent(mLoginPreviewScreen, SignUpScreen.class);
                // CLEAR_TOP brings back an existing SignUpScreen in the task and drops the
                // activities above it, instead of stacking a second copy.
                startActivity(signUpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tvLoginPreview:
               Intent loginIntent = new Intent(mLoginPreviewScreen,LoginScreen.class);
               startActivity(loginIntent);              
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without the mCallbackManager call below, the FacebookCallback registered in onCreate
        // would never see the login result.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a Facebook access token into a Firebase sign-in, then lets the backend's facebookLogin
     * response decide between storing a session and opening sign-up.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        dialog = Util.showLoading(mLoginPreviewScreen);
        final FirebaseAuth   mAuth = FirebaseAuth.getInstance();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // success and on failure alike.
                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.e("user.getUid", " -- " + user.getUid());
                            Log.e("user.email", " -- " + user.getEmail());
                            Log.e("user.name", " -- " + user.getDisplayName());
                            // Only the Facebook session is dropped here; the Firebase sign-in
                            // stays active for the backend call below.
                            LoginManager.getInstance().logOut();
                            new ServiceGenerator(mLoginPreviewScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                                @Override
                                public void OnSuccess(Response<JsonObject> response) {
                                    try {
                                        JSONObject object = new JSONObject(response.body().toString());
                                        // A true user_exist means the backend knows this Firebase
                                        // uid, so its data object is saved as the local session.
                                        if (object.getBoolean("user_exist")) {
                                            JSONObject obj = object.getJSONObject("data");
                                            TinyDB db = new TinyDB(mLoginPreviewScreen);
                                            db.putBoolean("isLogin", true);
                                            // The backend id is stored under both user_id and
                                            // fbId.
                                            db.putString("user_id", obj.getString("id"));
                                            db.putString("fbId", obj.getString("id"));
                                            // The server's fcm_token replaces the notification
                                            // token saved on this device.
                                            db.putString("notificationToken", obj.getString("fcm_token"));
                                            db.putString("oauth_token", obj.getString("oauth_token"));
                                            db.putString("userName", obj.getString("first_name") + " " + obj.getString("last_name"));
                                            db.putString("email", obj.getString("email"));
                                            // Must run after oauth_token is saved on the line
                                            // above, because reminderNotificationApi reads that
                                            // token from TinyDB for its request.
                                            reminderNotificationApi();
                                            IntroPrefrence prf = new IntroPrefrence(mLoginPreviewScreen);
                                            // A stored introduction value equal to "-1" (ignoring
                                            // case) opens the intro screen; any other value goes
                                            // to the dashboard.
                                            if(prf.getString("introduction").equalsIgnoreCase("-1")) {
                                                startActivity(new Intent(mLoginPreviewScreen, IntroductionScreen.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                            else{
                                                startActivity(new Intent(mLoginPreviewScreen, DashboardScreen.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                            finish();
                                        } else {
                                            // The Firebase uid, display name, email and phone
                                            // number go to SignUpScreen as JSON in the "user"
                                            // extra; this activity is not finished, so it stays in
                                            // the task.
                                            startActivity(new Intent(mLoginPreviewScreen, SignUpScreen.class)
                                                    .putExtra("user", new Gson()
                                                            .toJson(new FirebaseUserModel(user.getUid(), user.getDisplayName()
                                                                    , user.getEmail(), user.getPhoneNumber())))
                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                            LoginManager.getInstance().logOut();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, ServiceGenerator.CreateAPi(mLoginPreviewScreen)
                                    .facebookLogin(user.getUid()
                                            , user.getEmail(), mFcmToken, mDeviceType));
                        } else {
                            // Sign-in failed: the Facebook session is also logged out so the next
                            // attempt starts fresh, and a toast reports the failure.
                            dialog.dismiss();
                            LoginManager.getInstance().logOut();
                            Toast.makeText(getApplicationContext(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Fetches the user's reminders with the stored oauth_token and, for each entry, builds a
     * Reminder and schedules a daily alarm that broadcasts to AlarmReceiver.
     */
    private void reminderNotificationApi() {
        new ServiceGenerator(mLoginPreviewScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        int userId = obj.getInt("user_id");
                        JSONObject mantObj = obj.getJSONObject("mantra");
                        int mantraId = obj.getInt("mantra_id");
                        String reminderTime = obj.getString("reminder_time");
                        String mantraName = mantObj.getString("name");
                        Reminder reminder = new Reminder();
                        reminder.setMantraId(mantraId);
                        reminder.setUserId(userId);
                        reminder.setMantraName(mantraName);
                        reminder.setReminderTime(reminderTime);
                        reminderArrayList.add(reminder);

                        String time = reminder.getReminderTime();
                        // reminder_time must be three colon-separated integers, for example
                        // "07:30:00" giving 7, 30 and 0. Any other form throws, which ends the
                        // loop, but alarms already set for earlier entries remain.
                        String[] sp = time.split(":");
                        int hours = Integer.parseInt(sp[0]);
                        int minutes = Integer.parseInt(sp[1]);
                        int seconds = Integer.parseInt(sp[2]);
                        Calendar alarmCalendar = Calendar.getInstance();
                        // The copy keeps the current moment before alarmCalendar's fields are
                        // changed, so the two can be compared.
                        Calendar currentCalendar = (Calendar) alarmCalendar.clone();

                        alarmCalendar.set(Calendar.HOUR_OF_DAY, hours);
                        alarmCalendar.set(Calendar.MINUTE, minutes);
                        alarmCalendar.set(Calendar.SECOND, seconds);
                        alarmCalendar.set(Calendar.MILLISECOND, 0);

                        // A time at or before now moves to tomorrow. For example, at 09:00 a
                        // reminder of "07:30:00" first fires at 07:30 the next day.
                        if (alarmCalendar.compareTo(currentCalendar) <= 0)
                            alarmCalendar.add(Calendar.DATE, 1);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(mLoginPreviewScreen, AlarmReceiver.class);
                        intent.putExtra("mantraId", mantraId);
                        intent.putExtra("mantraName", mantraName);
                        // The loop index is the request code, so each entry gets its own
                        // PendingIntent. A later fetch that reuses an index updates the existing
                        // one through FLAG_UPDATE_CURRENT, which swaps in the new mantra extras.
                        PendingIntent intentPending = PendingIntent.getBroadcast(mLoginPreviewScreen, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP wakes the device at the given clock time and repeats every
                        // day, but inexact repeating lets the system shift delivery to batch
                        // alarms.
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY, intentPending);
                        intentPendingArray.add(intentPending);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(mLoginPreviewScreen).get_all_reminder(new TinyDB(mLoginPreviewScreen).getString("oauth_token")));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Handles sign-in on one screen, either with email and password or with Facebook, and then
 * prepares the signed-in user's daily reminder alarms. Email sign-in checks the form, posts the
 * login call and saves the returned profile and token in TinyDB. Facebook sign-in goes from the
 * SDK callback to a Firebase credential sign-in and then to the backend facebookLogin call, which
 * either saves the user or sends them on to SignUpScreen. Both successful paths save oauth_token
 * before calling reminderNotificationApi, which reads that token to fetch reminders and schedule
 * an AlarmManager broadcast for each one.
 */
package cyvora.com.diya.Activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

import retrofit2.Call;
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

/**
 * Acts as its own click listener: every tappable view wired up in initView is sent to onClick and
 * told apart by its view id.
 */
public class LoginScreen extends AppCompatActivity implements View.OnClickListener {


    ImageView ivShowPassword;
    /**
     * Toggle read on each ivShowPassword tap: while true the next tap makes the password visible,
     * and while false the next tap masks it again.
     */
    boolean isshowpass = true;
    ImageView ivBackLogin;
    TextView forgotPass;                    //variable for forget password text
    TextView tvLoginButton;                 //variable for login text button
    EditText etEmail, etPassword;           //variable for email and password Edittext
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    LinearLayout linearLayoutGotoSignUp;    //variable for goto signup linear layout
    /**
     * Holds this activity so the anonymous callbacks can use it as a Context without writing
     * LoginScreen.this.
     */
    LoginScreen loginScreen;
    private CallbackManager mCallbackManager;
    LoginButton loginButton;
    TextView tvLoginFacebookButton;
    /**
     * mFcmToken and mDeviceType are sent with both the email and the Facebook login calls.
     */
    String mEmail, mPassword, mFcmToken, mDeviceType = "android";
    Dialog dialog;
    /**
     * Filled by reminderNotificationApi only, one entry per scheduled reminder, alongside the
     * PendingIntent kept in intentPendingArray.
     */
    ArrayList<Reminder> reminderArrayList;
    ArrayList<PendingIntent> intentPendingArray;
    /***
     * *
     * onCreate method
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginScreen = this;
        initView();
        // Reads the stored notification token once, before any login call, so both login requests
        // send the value that was current when the screen opened.
        mFcmToken = new TinyDB(getApplicationContext()).getString("notificationToken");
        reminderArrayList = new ArrayList<>();
        intentPendingArray = new ArrayList<>();

        // The SDK is initialized before the CallbackManager and LoginButton are created, because
        // both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // This button is never added to the layout; tapping tvLoginFacebookButton triggers it
        // through callOnClick, and the sign-in result comes back through onActivityResult to
        // mCallbackManager and then to the callback below.
        loginButton = new LoginButton(LoginScreen.this);
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Loger.LogError("onSuccess", "facebook:onSuccess:" + loginResult);
                // Only a successful Facebook login goes on to Firebase; a cancel or an error is
                // logged and leaves the screen as it is.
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
    }

    /**
     * * DefineView  Objects
     */
    private void initView() {
        ivShowPassword = findViewById(R.id.ivShowPassword);
        ivBackLogin = findViewById(R.id.iv_back_login);
        forgotPass = findViewById(R.id.forgotPass);
        tvLoginButton = findViewById(R.id.tvLoginButton);
        etEmail = findViewById(R.id.etEmailLogin);
        etPassword = findViewById(R.id.etPassLogin);
        linearLayoutGotoSignUp = findViewById(R.id.gotoSignUp);

        tvLoginFacebookButton = findViewById(R.id.loginFacebookLogin);
        tvLoginFacebookButton.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        tvLoginButton.setOnClickListener(this);
        linearLayoutGotoSignUp.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        forgotPass.setPaintFlags(forgotPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Checks the fields in order and stops at the first failure, so at most one field shows an
     * error per call, and returns true only when every check passes.
     */
    private boolean validateFields() {
        boolean validate = false;
        String email = etEmail.getText().toString().trim();
        // Emptiness is tested on the untrimmed text, so an email of only spaces passes this check
        // and then fails the pattern check with "Enter Valid Email".
        if (etEmail.getText().toString().isEmpty()) {
            etEmail.setError("Please Enter Email Address");
            etEmail.requestFocus();
        } else if (!email.matches(emailPattern)) {
            etEmail.setError("Enter Valid Email");
        } else if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("Please Enter Password");
            etPassword.requestFocus();
        } else if (etPassword.getText().length() < 6) {
            etPassword.setError("Please Enter Min. 6 characters");
        } else {
            validate = true;
        }
        return validate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivShowPassword:
                try {
                    if (isshowpass) {
                        isshowpass = false;
                        // Moves the cursor to the end of the text just before the input type
                        // changes.
                        Selection.setSelection(etPassword.getText(), etPassword.length());
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    } else {
                        isshowpass = true;
                        Selection.setSelection(etPassword.getText(), etPassword.length());
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.loginFacebookLogin:
                // Forwards the tap to the hidden LoginButton, which starts the Facebook sign-in
                // flow.
                loginButton.callOnClick();
                break;
            case R.id.iv_back_login:
                // Goes back to LoginPreviewScreen and finishes this activity so it is not left on
                // the back stack.
                startActivity(new Intent(loginScreen, LoginPreviewScreen.class));
                finish();
                break;

            case R.id.forgotPass:
                //onClick for forgotPass Textview
                String email = etEmail.getText().toString().trim();
                // Without a valid email the forgot-password request is never sent; the user only
                // sees the forgetPasswordMessage hint.
                if (!email.matches(emailPattern)) {
                    Util.showInfo(loginScreen, getResources().getString(R.string.forgetPasswordMessage));
                } else {
                    Call<JsonObject> call = ServiceGenerator.CreateAPi(loginScreen).forgot_password(email);
                    new ServiceGenerator(loginScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> result) {
                            try {
                                // Shows the server's "message" field; if the body is missing or
                                // has no such field, the exception is printed and nothing is
                                // shown.
                                JSONObject jsonObject = new JSONObject(result.body().toString());
                                String message = jsonObject.getString("message");
                                Util.showInfo(loginScreen, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, call);
                }
                break;
            case R.id.tvLoginButton:
                //onClick for tvLoginButton Textview
                if (validateFields()) {
                    mEmail = etEmail.getText().toString().trim();
                    mPassword = etPassword.getText().toString().trim();
                    // The trimmed email and password are kept in fields so the success callback
                    // can store the same values it sent.
                    Call<JsonObject> call = ServiceGenerator.CreateAPi(loginScreen).login(mEmail, mPassword, mFcmToken, mDeviceType);
                    new ServiceGenerator(loginScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.body().toString());
                                TinyDB tinyDB = new TinyDB(loginScreen);
                                tinyDB.putBoolean("isLogin", true);
                                tinyDB.putString("password", mPassword);
                                // Any missing key in "data" throws, which skips the rest of the
                                // saving, the reminder setup and the navigation, so the user stays
                                // on this screen.
                                JSONObject data = jsonObject.getJSONObject("data");
                                tinyDB.putString("user_id", data.getString("id"));
                                tinyDB.putString("registrationType", "normal");
                                tinyDB.putString("notificationToken", mFcmToken);
                                tinyDB.putString("oauth_token", data.getString("oauth_token"));
                                tinyDB.putString("userName", data.getString("first_name") + " " + data.getString("last_name"));
                                tinyDB.putString("email", data.getString("email"));

                                // Must run after oauth_token is saved above, because
                                // reminderNotificationApi reads the token from TinyDB to build its
                                // request.
                                reminderNotificationApi();

                                Log.e("intro", new IntroPrefrence(loginScreen).getString("introduction"));
                                // Opens IntroductionScreen unless the intro preference equals
                                // "introduction" (case ignored); in both cases the task is cleared
                                // so Back cannot return here.
                                if (!new IntroPrefrence(loginScreen).getString("introduction").equalsIgnoreCase("introduction")) {
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(loginScreen, IntroductionScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                } else {
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(loginScreen, DashboardScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, call);
                }
                break;

            case R.id.gotoSignUp:
                //onClick for gotoSignUp linearlayout
                startActivity(new Intent(loginScreen, SignUpScreen.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to the CallbackManager is what lets the Facebook SDK deliver
        // onSuccess, onCancel or onError to the registered callback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential, signs in to Firebase, and
     * then asks the backend whether that Firebase uid already has an account.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        // The loading dialog is dismissed on both the success and the failure branch of the
        // Firebase task, before any backend call is made.
        dialog = Util.showLoading(loginScreen);
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(LoginScreen.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure only a toast is shown; the Facebook session is not logged out
                        // on this path.
                        if (task.isSuccessful()) {
                            dialog.dismiss();
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.e("user.getUid", " -- " + user.getUid());
                            Log.e("user.getUid", " -- " + user.getEmail());
                            Log.e("user.getUid", " -- " + user.getDisplayName());
                            Log.e("user.getUid", " -- " + user.getPhoneNumber());

                            new ServiceGenerator(loginScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                                @Override
                                public void OnSuccess(Response<JsonObject> result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result.body().toString());
                                        // user_exist decides the path: true saves the session like
                                        // an email login, and false starts sign-up with the
                                        // Firebase profile.
                                        if (jsonObject.getBoolean("user_exist")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            TinyDB tinyDB = new TinyDB(loginScreen);
                                            tinyDB.putBoolean("isLogin", true);
                                            tinyDB.putString("fbId", data.getString("id"));
                                            // Overwrites the stored notification token with the
                                            // server's fcm_token rather than the local mFcmToken.
                                            tinyDB.putString("notificationToken", data.getString("fcm_token"));
                                            tinyDB.putString("oauth_token", data.getString("oauth_token"));
                                            tinyDB.putString("userName", data.getString("first_name") + " " + data.getString("last_name"));
                                            tinyDB.putString("email", data.getString("email"));

                                            reminderNotificationApi();
                                            IntroPrefrence introPrefrence = new IntroPrefrence(loginScreen);
                                            // Unlike the email path, this path shows
                                            // IntroductionScreen only when the intro preference
                                            // equals "-1".
                                            if (introPrefrence.getString("introduction").equalsIgnoreCase("-1")) {
                                                startActivity(new Intent(loginScreen, IntroductionScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            } else {
                                                startActivity(new Intent(loginScreen, DashboardScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                        } else {
                                            // Passes the Firebase uid, name, email and phone to
                                            // SignUpScreen as Gson JSON under "user", then logs
                                            // out of Facebook so the next attempt starts a fresh
                                            // SDK login.
                                            startActivity(new Intent(loginScreen, SignUpScreen.class).putExtra("user", new Gson().toJson(new FirebaseUserModel(user.getUid(), user.getDisplayName(), user.getEmail(), user.getPhoneNumber()))));
                                            LoginManager.getInstance().logOut();
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, ServiceGenerator.CreateAPi(loginScreen).facebookLogin(user.getUid(), user.getEmail(), mFcmToken, mDeviceType));
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Fetches all reminders with the saved oauth_token and schedules a daily repeating alarm for
     * each entry that has a reminder_time.
     */
    private void reminderNotificationApi() {
        TinyDB tinyDB = new TinyDB(loginScreen);
        // The token is read from TinyDB at call time, so both callers must have saved it first.
        Call<JsonObject> getAllReminderAPICall = ServiceGenerator.CreateAPi(loginScreen).get_all_reminder(tinyDB.getString("oauth_token"));

        new ServiceGenerator(loginScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.body().toString());
                    JSONArray reminderArray = jsonObject.getJSONArray("data");
                    if (reminderArray.length() > 0) {
                        for (int i = 0; i < reminderArray.length(); i++) {
                            JSONObject object = reminderArray.getJSONObject(i);
                            JSONObject mantraObj = object.getJSONObject("mantra");
                            // getString fails on a missing key rather than returning null, so the
                            // effective filter is the text "null", which skips reminders that have
                            // no time set.
                            if (object.getString("reminder_time") != null && !object.getString("reminder_time").equalsIgnoreCase("null")) {
                                int userId = object.getInt("user_id");
                                int mantraId = object.getInt("mantra_id");
                                String reminder_time = object.getString("reminder_time");
                                String mantraName = mantraObj.getString("name");
                                Reminder reminder = new Reminder();
                                reminder.setMantraId(mantraId);
                                reminder.setUserId(userId);
                                reminder.setMantraName(mantraName);
                                reminder.setReminderTime(reminder_time);
                                reminderArrayList.add(reminder);


                                // Expects three colon-separated parts, for example "08:30:00"
                                // gives 8, 30 and 0; a time like "08:30" throws at time[2], and
                                // the outer catch then stops all remaining reminders.
                                String[] time = reminder.getReminderTime().split(":");
                                int hours = Integer.parseInt(time[0]);
                                int minutes = Integer.parseInt(time[1]);
                                int seconds = Integer.parseInt(time[2]);
                                Calendar getCalendar = Calendar.getInstance();
                                // Cloning the current time keeps today's date, so only the time of
                                // day is replaced.
                                Calendar getReminder = (Calendar) getCalendar.clone();
                                getReminder.set(Calendar.HOUR_OF_DAY, hours);
                                getReminder.set(Calendar.MINUTE, minutes);
                                getReminder.set(Calendar.SECOND, seconds);
                                getReminder.set(Calendar.MILLISECOND, 0);

                                // schedule for tomorrow if today's time has already passed
                                if (getReminder.compareTo(getCalendar) <= 0) {
                                    getReminder.add(Calendar.DATE, 1);
                                }
                                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                Intent myIntent = new Intent(loginScreen, AlarmReceiver.class);
                                myIntent.putExtra("mantraId", mantraId);
                                myIntent.putExtra("mantraName", mantraName);
                                // The request code is the array index i, counting skipped entries
                                // too, so each reminder gets its own PendingIntent; a later call
                                // with the same index replaces that alarm and updates its extras.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(loginScreen, i, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The first alarm fires near the computed time and then repeats
                                // about once a day; for example, at 09:00 a reminder at "08:30:00"
                                // first fires tomorrow at 08:30.
                                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, getReminder.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                                intentPendingArray.add(pendingIntent);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getAllReminderAPICall);
    }

}

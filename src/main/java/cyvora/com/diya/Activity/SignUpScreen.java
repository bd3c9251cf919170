/*
 * Runs a registration screen that collects profile fields, validates them and posts them to a
 * register API, then stores the returned session in TinyDB and opens the introduction or dashboard
 * screen. It works in one of two modes held in mRegistrationType: "normal", with email and
 * password, or "facebook", entered when the screen is started with a "user" JSON extra or when a
 * Facebook login finds no matching server account. setUserData switches to facebook mode, hides
 * the password rows and prefills the name and email. The Facebook path runs from the hidden
 * LoginButton through onActivityResult, handleFacebookAccessToken, Firebase credential sign-in and
 * then the facebookLogin API. An existing account is stored, its reminders are scheduled as daily
 * alarms, and the user moves on.
 */
package cyvora.com.diya.Activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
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

import cyvora.com.diya.Adapter.PlaceArrayAdapter;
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
 * Handles its own clicks through View.OnClickListener; one onClick switches on the view id for
 * every view wired in initView and addListner.
 */
public class SignUpScreen extends AppCompatActivity implements View.OnClickListener {

    TextView signUp;
    /**
     * Bound in initView; age and gender are filled by a date picker and a popup rather than by
     * typing, and their text is what validation and signUp read.
     */
    EditText firstName,lastName,etEmail,password,gender,number,conformPassword,age;
    AutoCompleteTextView location;
    ArrayList<String> mGenderList = new ArrayList<>();
    /**
     * Snapshot values that signUp fills just before the register request; mRegistrationType and
     * mFbId are set in onCreate and overwritten by setUserData.
     */
    String mFirstName,mLastName,mEmail,mPassword,mConformPassword,mPhone,mLocation,mDob,mGender,mDeviceId,mFcmToken, mRegistrationType,mFbId;
    SignUpScreen mSignUpScreen;
    /**
     * Set to true when the screen is launched with a "user" extra.
     */
    boolean shouldUseFacebook =false;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    LinearLayout linearLayoutGotoLogin, ll_password, ll_passwordconfirm;
    String mDeviceType = "android";

    /**
     * true means the password field is masked; each tap on its eye icon flips this flag.
     */
    boolean isshowpass =true;
    boolean isshowconf =true;
    ImageView ivBackSignUp,ivShowPassword,ivShowPasswordconfirm;

    //facebook integration
    LoginButton loginButton;
    /**
     * Receives the Facebook login result; onActivityResult forwards to it, and that is what makes
     * the LoginButton callback fire.
     */
    CallbackManager mCallbackManager;
    /**
     * Loading dialog shown by handleFacebookAccessToken and dismissed once the Firebase sign-in
     * completes, on both success and failure.
     */
    Dialog dialog;
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";

    //pass broadcast data
    ArrayList<Reminder> reminderArrayList;
    /**
     * Together with reminderArrayList, collects the reminders and PendingIntents built in
     * reminderNotificationApi; both lists only grow during this activity's life.
     */
    ArrayList<PendingIntent> intentPendingArray;
    TextView tvLoginFacebookSignPage;
    /**
     * Divider that setUserData makes visible only in facebook mode.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mSignUpScreen = this;
        // Default mode is "normal" with an empty Facebook id; setUserData further down overrides
        // both when a "user" extra is present, so these assignments must come first.
        mRegistrationType = "normal";
        mFbId = "";

        reminderArrayList = new ArrayList<>();
        intentPendingArray = new ArrayList<>();

        // Places is initialized with the key from resources before the place adapter is attached
        // to the location field.
        Places.initialize(mSignUpScreen, getResources().getString(R.string.google_key));
        initView();

        addListner();

        // A threshold of 1 asks for suggestions from the first typed character.
        location.setThreshold(1);
        PlaceArrayAdapter placeArrayAdapter = new PlaceArrayAdapter(mSignUpScreen, android.R.layout.simple_list_item_1);
        location.setAdapter(placeArrayAdapter);

        TinyDB tinyDB = new TinyDB(getApplicationContext());
        // FCM token saved earlier under "notificationToken"; it is sent with both the register and
        // facebookLogin requests.
        mFcmToken = tinyDB.getString("notificationToken");

        // The extra carries a FirebaseUserModel as JSON; Gson parses it and setUserData prefills
        // the form and switches to facebook mode. This runs after initView because setUserData
        // touches the bound views.
        if(getIntent().hasExtra("user")){
            shouldUseFacebook = true;
            FirebaseUserModel firebaseUserModel = new Gson().fromJson(getIntent().getStringExtra("user"), FirebaseUserModel.class);
            setUserData(firebaseUserModel);
        }


        //facebook init
        mCallbackManager = CallbackManager.Factory.create();
        // Created in code and never added to the layout; the visible loginFacebookSignUp text
        // triggers it through callOnClick, so the callback registered here still gets the result.
        loginButton = new LoginButton(this);
        // Callback registration
        loginButton.setReadPermissions(EMAIL, PUBLIC_PROFILE);
        // If you are using in a fragment, call loginButton.setFragment(this);
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Loger.LogError("onSuccess", "facebook:onSuccess:" + loginResult);
                // A successful login hands the access token to Firebase; cancel and error are only
                // logged and leave the screen unchanged.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Loger.LogError("onCancel", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Loger.LogError("onError", "facebook:onError -- "+error);
            }
        });

    }

    /**
     * Wires only the two eye icons; every other click listener is set in initView.
     */
    private void addListner() {
        ivShowPassword.setOnClickListener(this);
        ivShowPasswordconfirm.setOnClickListener(this);
    }

    /**
     * Binds the views and wires their listeners. Age and gender get touch listeners that consume
     * ACTION_UP, so a tap opens a picker instead of placing a cursor for editing.
     */
    private void initView() {
        ll_password = findViewById(R.id.ll_password);
        ll_passwordconfirm = findViewById(R.id.ll_passwordconfirm);
        ivShowPassword = findViewById(R.id.ivShowPassword);
        ivShowPasswordconfirm = findViewById(R.id.ivShowPasswordconfirm);
        signUp = findViewById(R.id.signUp);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        location = findViewById(R.id.location);
        etEmail = findViewById(R.id.email);
        gender = findViewById(R.id.gender);
        number = findViewById(R.id.number);
        conformPassword = findViewById(R.id.etConformPasswordSignUp);
        password = findViewById(R.id.password);
        age = findViewById(R.id.age);
        ivBackSignUp = findViewById(R.id.iv_back_signUp);
        tvLoginFacebookSignPage= findViewById(R.id.loginFacebookSignUp);
        linearLayoutGotoLogin=findViewById(R.id.gotoLogin);
        view = findViewById(R.id.view);
        linearLayoutGotoLogin.setOnClickListener(this);
        signUp.setOnClickListener(this);
        ivBackSignUp.setOnClickListener(this);
        tvLoginFacebookSignPage.setOnClickListener(this);
        age.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the picker, and returning true consumes it; other actions
                // return false and go to the default handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //code for opening calender
                    Calendar c = Calendar.getInstance();
                    DatePickerDialog dialog =  new DatePickerDialog(mSignUpScreen, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero based, hence +1; picking 5 March 2000
                            // gives "5-3-2000", with day and month not zero padded.
                            age.setText(dayOfMonth + "-" + (month+1) + "-" + year);

                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // The maximum date is the current moment, so no future birth date can be
                    // picked.
                    dialog.getDatePicker().setMaxDate(c.getTime().getTime());
                    dialog.show();

                    return true;
                }
                return false;
            }
        });

        gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //code for popup
                    if(mGenderList.size()<=0){
                        mGenderList.add("Male");
                        mGenderList.add("Female");
                        mGenderList.add("Other");
                    }
                    // Passes the touched view, the gender field and the options to Util.showPopup.
                    Util.showPopup(v,gender,mGenderList,mSignUpScreen);
                    return  true;
                }
                return  false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginFacebookSignUp:
                // Forwards the tap on the visible text to the hidden LoginButton, starting the
                // Facebook login whose result comes back through onActivityResult.
                loginButton.callOnClick();
                break;
            case R.id.age:
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(mSignUpScreen, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        age.setText(dayOfMonth + "-" + (month+1) + "-" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(c.getTime().getTime());
                dialog.show();
                break;

            case R.id.gender:
                if (mGenderList.size() <= 0) {
                    mGenderList.add("Male");
                    mGenderList.add("Female");
                    mGenderList.add("Other");
                }
                Util.showPopup(v, gender, mGenderList, mSignUpScreen);
                break;

            case R.id.signUp:
                // The mode picks the validator: facebook mode skips the email and password checks
                // because those rows are hidden and the email is prefilled and disabled. Both
                // paths then call the same signUp.
                if (mRegistrationType.equals("normal")) {
                    if (validateFields()) {
                        signUp();
                    }
                } else {
                    if (validateFieldsFaceBook()){
                        signUp();
                    }
                }
                break;

            case R.id.gotoLogin:
                // Finishing after the navigation keeps this screen off the back stack.
                mSignUpScreen.startActivity(new Intent(mSignUpScreen, LoginScreen.class));
                finish();
                break;

            case R.id.ivShowPassword:
                try {
                    // isshowpass true means the field is currently masked, so the tap reveals it.
                    // Any exception in this block is caught and ignored.
                    if(isshowpass){
                        isshowpass=false;
                        Selection.setSelection(password.getText(),password.length());
                        password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        isshowpass=true;
                        Selection.setSelection(password.getText(),password.length());
                        password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                } catch (Exception e) {

                }
                break;

            case R.id.ivShowPasswordconfirm:
                try {
                    // Same toggle as the password field, but here exceptions are printed instead
                    // of ignored.
                    if(isshowconf) {
                        isshowconf=false;
                        Selection.setSelection(conformPassword.getText(),conformPassword.length());
                        conformPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        isshowconf=true;
                        Selection.setSelection(conformPassword.getText(),conformPassword.length());
                        conformPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_back_signUp:
                // The back icon returns to LoginPreviewScreen, while gotoLogin opens LoginScreen.
                mSignUpScreen.startActivity(new Intent(mSignUpScreen, LoginPreviewScreen.class));
                finish();
                break;
        }
    }

    /**
     * Puts the form into facebook mode and keeps the provider id as mFbId for the register call.
     * The name splits on single spaces: "Ann Lee Smith" gives first "Ann" and last "Lee", with the
     * third part dropped; "Ann" alone goes whole into the first name and the last name is left
     * untouched.
     */
    private void setUserData(FirebaseUserModel firebaseUserModel) {
        mRegistrationType = "facebook";
        mFbId = firebaseUserModel.getId();

        // The email is locked so the provider's address is what gets sent; the password rows are
        // hidden because validateFieldsFaceBook never checks them.
        etEmail.setEnabled(false);
        view.setVisibility(View.VISIBLE);
        password.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        ll_password.setVisibility(View.GONE);
        ll_passwordconfirm.setVisibility(View.GONE);

        if(firebaseUserModel.getName()!=null && firebaseUserModel.getName().contains(" ") && firebaseUserModel.getName().split(" ").length >=2){
            firstName.setText(""+firebaseUserModel.getName().split(" ")[0]);
            lastName.setText(""+firebaseUserModel.getName().split(" ")[1]);
        } else {
            firstName.setText(""+firebaseUserModel.getName());
        }

        // The email is copied only when the account has one.
        if(firebaseUserModel.getEmail()!=null){
            etEmail.setText(""+firebaseUserModel.getEmail());
        }
    }

    /**
     * Reads the trimmed text of every field at call time, takes the device id from
     * Settings.Secure.ANDROID_ID and posts it all with the current mode and mFbId through the
     * register API. Only the success callback is handled here.
     */
    private void signUp() {

       mFirstName = firstName.getText().toString().trim();
       mLastName = lastName.getText().toString().trim();
       mEmail = etEmail.getText().toString().trim();
       mPassword = password.getText().toString().trim();
       mConformPassword = conformPassword.getText().toString().trim();
       mPhone = number.getText().toString().trim();
       mLocation = location.getText().toString().trim();
       mDob = age.getText().toString().trim();
       mGender = gender.getText().toString().trim();
       mDeviceType = "android";
       mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        new ServiceGenerator(mSignUpScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The body is re-parsed with org.json; a null body or a missing key throws, is
                    // caught and printed, and the user stays on this screen.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    String registrationType = dataObject.getString("registration_type");

                    // The registration type returned by the server is stored through the
                    // application context; the remaining keys go through a TinyDB built on the
                    // activity.
                    new TinyDB(getApplicationContext()).putString("registrationType",registrationType);

                    TinyDB tinyDB = new TinyDB(mSignUpScreen);
                    tinyDB.putString("user_id", dataObject.getString("id"));
                    tinyDB.putBoolean("isLogin", true);
                    tinyDB.putString("notificationToken", mFcmToken);
                    tinyDB.putString("oauth_token", dataObject.getString("oauth_token"));
                    tinyDB.putString("userName", dataObject.getString("first_name")+" "+ dataObject.getString("last_name"));
                    tinyDB.putString("email", dataObject.getString("email"));
                    tinyDB.putString("oauth_token", dataObject.getString("oauth_token"));

                    IntroPrefrence introductionPrefrence = new IntroPrefrence(mSignUpScreen);
                    String firstTime = introductionPrefrence.getString("introduction");
                    // An "introduction" preference equal to "-1", ignoring case, routes to
                    // IntroductionScreen; any other value goes to the dashboard.
                    if (firstTime.equalsIgnoreCase("-1")) {
                        overridePendingTransition(0,0);
                        // These flags clear the task, so the new screen becomes its root and Back
                        // cannot return to sign-up or login.
                        mSignUpScreen.startActivity(new Intent(mSignUpScreen, IntroductionScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        overridePendingTransition(0,0);
                        mSignUpScreen.startActivity(new Intent(mSignUpScreen, DashboardScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(mSignUpScreen).register(mFirstName, mLastName, mEmail, mPassword, mConformPassword, mPhone, mLocation, mDob, mGender, mDeviceId, mDeviceType, mFcmToken,mFbId,mRegistrationType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to mCallbackManager is required; without it the LoginButton callback never
        // runs.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exchanges the Facebook token for a Firebase credential and signs in, then asks the server
     * through facebookLogin, with the Firebase uid, email, FCM token and device type, whether the
     * account exists. If it does, the session is stored, reminders are scheduled and the user
     * navigates on. If not, the form is prefilled for facebook sign-up. A failed Firebase sign-in
     * logs out of Facebook and shows a toast.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        dialog = Util.showLoading(mSignUpScreen);
        // Initialize Firebase Auth
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            dialog.dismiss();
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.e("user.getUid"," -- "+user.getUid());
                            Log.e("user.email"," -- "+user.getEmail());
                            Log.e("user.name"," -- "+user.getDisplayName());

                            Log.e("user.phone", " -- " + user.getPhoneNumber());
                            //check user in our database and if not proceed for signup
                            new ServiceGenerator(mSignUpScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                                @Override
                                public void OnSuccess(Response<JsonObject> response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        if(jsonObject.getBoolean("user_exist")){
                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            TinyDB tinyDB = new TinyDB(mSignUpScreen);
                                            tinyDB.putBoolean("isLogin", true);
                                            tinyDB.putString("fbId", dataObject.getString("id"));
                                            // For an existing account the stored notification
                                            // token comes from the server's fcm_token rather than
                                            // the local mFcmToken.
                                            tinyDB.putString("notificationToken", dataObject.getString("fcm_token"));
                                            tinyDB.putString("oauth_token", dataObject.getString("oauth_token"));
                                            tinyDB.putString("userName", dataObject.getString("first_name")+" "+ dataObject.getString("last_name"));
                                            tinyDB.putString("email", dataObject.getString("email"));
                                            // The reminder request reads the oauth_token stored
                                            // just above, so the writes must come before this
                                            // call.
                                            reminderNotificationApi();
                                            //direct jump after login
                                            IntroPrefrence introductionPrefrence = new IntroPrefrence(mSignUpScreen);
                                            String firstTime = introductionPrefrence.getString("introduction");
                                            if (firstTime.equalsIgnoreCase("-1")) {
                                                startActivity(new Intent(mSignUpScreen, IntroductionScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            } else {
                                                startActivity(new Intent(mSignUpScreen, DashboardScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                        } else {
                                            // A new user stays here in facebook mode with the
                                            // Firebase uid as mFbId, fills in the remaining fields
                                            // and taps sign up.
                                            setUserData(new FirebaseUserModel(user.getUid(),user.getDisplayName(),user.getEmail(),user.getPhoneNumber()));
                                            // Only the Facebook SDK session is ended here; this
                                            // code does not call a Firebase sign-out.
                                            LoginManager.getInstance().logOut();
                                        }
                                    }catch (Exception e ){
                                        e.printStackTrace();
                                    }

                                }
                            }, ServiceGenerator.CreateAPi(mSignUpScreen).facebookLogin(user.getUid(), user.getEmail(), mFcmToken, mDeviceType));
                        } else {
                            dialog.dismiss();
                            LoginManager.getInstance().logOut();
                            // If sign in fails, display a message to the user.
                            Toast.makeText(getApplicationContext(), "Authentication failed.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error and
     * focus on that field, so one error shows per tap. The name checks count untrimmed text,
     * though signUp trims before sending.
     */
    private boolean validateFields() {
        String valiEmail = etEmail.getText().toString().trim();
        if (firstName.getText().length() < 1) {
            firstName.setError("Please Enter First Name");
            firstName.requestFocus();
            return false;
        } else if (lastName.getText().length() < 1) {
            lastName.setError("Please Enter Last Name");
            lastName.requestFocus();
            return false;
        }  else if (location.getText().length() < 1) {
            location.setError("Please Enter Location");
            return false;
        } else if (etEmail.getText().toString().length() < 1) {
            etEmail.setError("Please Enter Email Address");
            etEmail.requestFocus();
            return false;
        }  else if (!valiEmail.matches(emailPattern)) {
            etEmail.setError("Enter Valid Email");
            etEmail.requestFocus();
            return false;
        } else if (age.getText().length() < 1) {
            // The cursor is hidden because this field is filled by the date picker, not typed
            // into.
            age.setError("Please Enter Date of Birth");
            age.setCursorVisible(false);
            age.requestFocus();
            return false;
        } else if (gender.getText().length() < 1) {
            gender.setError("Please Select Gender");
            gender.setCursorVisible(false);
            gender.requestFocus();
            return false;
        } else if (number.getText().toString().isEmpty()) {
            number.setError("Please Enter Phone Number");
            number.requestFocus();
            return false;
        } else if (number.getText().length() < 10) {
            number.setError("Phone Number Should 10 Digit");
            number.requestFocus();
            return false;
        }  else if (password.getText().toString().isEmpty()) {
            password.setError("Please Enter Password");
            password.requestFocus();
            return false;
        } else if (password.getText().length() < 6) {
            password.setError("Please Enter Min. 6 characters");
            password.requestFocus();
            return false;
        } else if (conformPassword.getText().toString().isEmpty()) {
            conformPassword.setError("Please Enter Confirm Password");
            conformPassword.requestFocus();
            return false;
        } else if (!(password.getText().toString().trim().equals(conformPassword.getText().toString().trim()))) {
            conformPassword.setError("Password are not same");
            conformPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs the same ordered checks and messages for name, location, birth date, gender and phone,
     * with no email or password checks; the birth date and gender errors do not request focus.
     */
    private boolean validateFieldsFaceBook() {
        if (firstName.getText().length() < 1) {
            firstName.setError("Please Enter First Name");
            firstName.requestFocus();
            return false;
        } else if (lastName.getText().length() < 1) {
            lastName.setError("Please Enter Last Name");
            lastName.requestFocus();
            return false;
        }  else if (location.getText().length() < 1) {
            location.setError("Please Enter Location");
            return false;
        }else if (age.getText().length() < 1) {
            age.setError("Please Enter Birth of Date");
            return false;
        } else if (gender.getText().length() < 1) {
            gender.setError("Please Select Gender");
            return false;
        } else if (number.getText().toString().isEmpty()) {
            number.setError("Please Enter Phone Number");
            number.requestFocus();
            return false;
        } else if (number.getText().length() < 10) {
            number.setError("Phone Number Should 10 Digit");
            number.requestFocus();
            return false;
        }
        return true;
    }
  /**
   * Fetches every reminder using the stored oauth_token and, for each one, records a Reminder and
   * schedules a daily repeating alarm to AlarmReceiver carrying mantraId and mantraName. A parse
   * failure stops the loop, and alarms already set for earlier items stay in place.
   */
  private void reminderNotificationApi() {
        new ServiceGenerator(mSignUpScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject reminderObject = dataArray.getJSONObject(i);

                        JSONObject mantraObject = reminderObject.getJSONObject("mantra");

                        int userId = reminderObject.getInt("user_id");
                        int mantraId = reminderObject.getInt("mantra_id");
                        String reminderTime = reminderObject.getString("reminder_time");
                        String mantraName = mantraObject.getString("name");

                        Reminder reminder = new Reminder();
                        reminder.setMantraName(mantraName);
                        reminder.setMantraId(mantraId);
                        reminder.setUserId(userId);
                        reminder.setReminderTime(reminderTime);

                        reminderArrayList.add(reminder);

                        //set notification each data
                        String[] reminderTimeArray = reminder.getReminderTime().split(":");
                        int hour = Integer.parseInt(reminderTimeArray[0]);
                        int mint = Integer.parseInt(reminderTimeArray[1]);
                        int second = Integer.parseInt(reminderTimeArray[2]);


                        Calendar calendar = Calendar.getInstance();
                         Calendar newCal = (Calendar) calendar.clone();

                        newCal.set(Calendar.HOUR_OF_DAY, hour);
                        newCal.set(Calendar.MINUTE, mint);
                        newCal.set(Calendar.SECOND, second);
                        newCal.set(Calendar.MILLISECOND,0);

                        // A time at or before now moves to tomorrow: at 09:00, "07:30:00" fires
                        // tomorrow at 07:30 while "21:00:00" fires today.
                        if(newCal.compareTo(calendar) <= 0) { //Today Set time passed, count to tomorrow
                            newCal.add(Calendar.DATE,1);
                        }

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(mSignUpScreen, AlarmReceiver.class);
                        intent.putExtra("mantraId", mantraId);
                        intent.putExtra("mantraName", mantraName);
                        // The loop index is the request code, so each reminder in one response
                        // gets its own PendingIntent; FLAG_UPDATE_CURRENT updates the extras of an
                        // existing one with the same index, so a later fetch reuses that slot.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mSignUpScreen, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Inexact repeating lets the system shift delivery; after the first
                        // trigger it fires about once per INTERVAL_DAY and wakes the device
                        // because of RTC_WAKEUP.
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, newCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                        intentPendingArray.add(pendingIntent);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(mSignUpScreen).get_all_reminder(new TinyDB(mSignUpScreen).getString("oauth_token")));
    }
}

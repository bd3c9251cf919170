/*
 * Loads the user's profile into the form when the screen opens, lets the user edit it, and sends
 * it back through update_profile. Editing uses a date picker for the birth date, a drop-down for
 * gender, place suggestions for location and a gallery pick for the picture. Both network calls go
 * through ServiceGenerator, which shows the loading dialog and reports failures, so the callbacks
 * here handle success only. A picked picture is only previewed until Save, travelling from
 * onActivityResult through mPicturePath into saveProfile. Save runs validateFields first, and both
 * Back and the success popup leave through gotoProfile.
 */
package cyvora.com.diya.Activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.libraries.places.api.Places;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import cyvora.com.diya.Adapter.PlaceArrayAdapter;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.PathUtil;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.diya.Utils.Util;

/**
 * Edits the profile fields update_profile sends, prefilled from get_user_profile. A picture picked
 * from the gallery is sent as "profile_pic"; without one that part is left out. The server's
 * message is shown, and its OK returns to ProfileScreen, which closed itself when it opened this
 * screen.
 */
public class ManageProfileScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code of the gallery pick; onActivityResult acts only on results carrying it.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Request code of the storage prompt, matched in onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_PERMISSION = 2;

    /**
     * This activity, used as the Context for dialogs, Picasso, TinyDB and the API client.
     */
    private ManageProfileScreen manageProfileScreen;
    /**
     * age holds the birth-date text the date picker writes, and gender holds the pick from the
     * drop-down; both are sent as shown.
     */
    private EditText firstName, lastName, number, age, gender;
    private AutoCompleteTextView location;
    private ImageView ivBack, ivProfilePic;
    private TextView tvSave;
    /**
     * Choices for the gender drop-down, filled on the first open and reused after that.
     */
    private ArrayList<String> mGenderList = new ArrayList<>();
    /**
     * File path of the picked picture, null until one is picked.
     */
    private String mPicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_profile_screen);
        manageProfileScreen = this;
        // Places is initialized before the place suggestion adapter is created.
        Places.initialize(manageProfileScreen, getResources().getString(R.string.google_key));
        // Must run before location is used below, since it assigns that field.
        initView();
        location.setThreshold(1);
        location.setAdapter(new PlaceArrayAdapter(manageProfileScreen, android.R.layout.simple_list_item_1));

        // Fetches the profile with the stored session token. If a key is missing, getString throws
        // into the catch, so fields set before it keep their values and the rest stay empty.
        new ServiceGenerator(manageProfileScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The body is a Gson JsonObject; it is parsed again as org.json text to read
                    // the data object.
                    JSONObject data = new JSONObject(response.body().toString()).getJSONObject("data");
                    firstName.setText(data.getString("first_name"));
                    lastName.setText(data.getString("last_name"));
                    number.setText(data.getString("phone"));
                    // false: filling the field must not open the suggestions.
                    location.setText(data.getString("location"), false);
                    age.setText(data.getString("dob"));
                    gender.setText(data.getString("gender"));
                    // app_round shows while loading and when the URL fails, and CircleTransform
                    // crops the loaded image round.
                    Picasso.get().load(data.getString("profile_pic")).error(R.drawable.app_round).placeholder(R.drawable.app_round).transform(new CircleTransform()).into(ivProfilePic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(manageProfileScreen).get_user_profile(new TinyDB(manageProfileScreen).getString("oauth_token")));
    }

    /**
     * Binds the views and sends the clicks of back, picture, birth date, gender and save to
     * onClick. It must run after setContentView.
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back_manageProfile);
        ivProfilePic = findViewById(R.id.ivProfilePicManage);
        firstName = findViewById(R.id.etFirstNameManage);
        lastName = findViewById(R.id.etLastNameManage);
        number = findViewById(R.id.etPhoneManage);
        location = findViewById(R.id.etLocationManage);
        age = findViewById(R.id.etDobManage);
        gender = findViewById(R.id.etGenderManage);
        tvSave = findViewById(R.id.tvSaveProfile);
        ivBack.setOnClickListener(this);
        ivProfilePic.setOnClickListener(this);
        age.setOnClickListener(this);
        gender.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a view without a case does nothing.
        switch (v.getId()) {
            case R.id.iv_back_manageProfile:
                gotoProfile();
                break;

            case R.id.ivProfilePicManage:
                // The picked file is read from storage, which needs the read permission.
                if (ContextCompat.checkSelfPermission(manageProfileScreen, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickPicture();
                } else {
                    ActivityCompat.requestPermissions(manageProfileScreen, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
                }
                break;

            case R.id.etDobManage:
                // The picker opens on today's date, which is also its upper limit.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(manageProfileScreen, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based: 5 March 2000 gives "5-3-2000".
                        age.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // A future birth date cannot be chosen.
                dialog.getDatePicker().setMaxDate(c.getTime().getTime());
                dialog.show();
                break;

            case R.id.etGenderManage:
                if (mGenderList.size() <= 0) {
                    mGenderList.add("Male");
                    mGenderList.add("Female");
                    mGenderList.add("Other");
                }
                // The popup writes the chosen entry into gender and highlights the current value.
                Util.showPopup(v, gender, mGenderList, manageProfileScreen);
                break;

            case R.id.tvSaveProfile:
                // Nothing is sent while any check fails.
                if (validateFields()) {
                    saveProfile();
                }
                break;
        }
    }

    /**
     * Opens the gallery; the result comes back to onActivityResult with PICK_IMAGE.
     */
    private void pickPicture() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens right after the user grants the prompt; a denial leaves the picture as
        // it was.
        if (requestCode == READ_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPicture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick has another result code or no data and changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // If resolving the path throws, mPicturePath keeps its previous value, null if
                // nothing was picked before; the preview below still shows the new image.
                mPicturePath = PathUtil.getPath(manageProfileScreen, data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The preview loads from the content Uri itself, not from the resolved path.
            Picasso.get().load(data.getData()).transform(new CircleTransform()).into(ivProfilePic);
        }
    }

    /**
     * Builds the optional picture part, then sends every field as a text part in update_profile's
     * order. Names, phone and location are trimmed, while birth date and gender are sent exactly
     * as shown.
     */
    private void saveProfile() {
        // Stays null when no picture was picked, and update_profile then gets null for that part.
        MultipartBody.Part picture = null;
        if (mPicturePath != null) {
            File file = new File(mPicturePath);
            picture = MultipartBody.Part.createFormData("profile_pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        new ServiceGenerator(manageProfileScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // Unlike Util.showInfo, this popup's yes button also calls gotoProfile;
                    // cancelling it with back keeps the user on this screen.
                    String message = new JSONObject(response.body().toString()).getString("message");
                    final Dialog dialog = new Dialog(manageProfileScreen);
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // requestFeature must come before setContentView.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_info);
                    dialog.setCancelable(true);
                    dialog.show();
                    ((TextView) dialog.findViewById(R.id.message)).setText(message);
                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            gotoProfile();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(manageProfileScreen).update_profile(
                text(firstName.getText().toString().trim()),
                text(lastName.getText().toString().trim()),
                text(number.getText().toString().trim()),
                text(location.getText().toString().trim()),
                text(age.getText().toString()),
                text(gender.getText().toString()),
                text("android"),
                text(new TinyDB(manageProfileScreen).getString("notificationToken")),
                picture));
    }

    /**
     * Wraps a value as a text/plain part; every field goes through here, including the fixed
     * "android" and the notification token.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Opens a new ProfileScreen and closes this one, so this screen does not stay on the back
     * stack.
     */
    private void gotoProfile() {
        startActivity(new Intent(manageProfileScreen, ProfileScreen.class));
        finish();
    }

    /**
     * Same checks and order as SignUpScreen's Facebook form; the first failure shows its error.
     */
    private boolean validateFields() {
        // Only the typed fields take focus on error; location, birth date and gender only show the
        // error mark.
        if (firstName.getText().length() < 1) {
            firstName.setError("Please Enter First Name");
            firstName.requestFocus();
            return false;
        } else if (lastName.getText().length() < 1) {
            lastName.setError("Please Enter Last Name");
            lastName.requestFocus();
            return false;
        } else if (location.getText().length() < 1) {
            location.setError("Please Enter Location");
            return false;
        } else if (age.getText().length() < 1) {
            age.setError("Please Enter Date of Birth");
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
}

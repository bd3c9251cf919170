/*
 * Settings drawer page that shows the user's name and subscription days left, with a progress bar,
 * and links to profile, password, information, feedback, subscription and badge screens. The name
 * and both day counts are read from TinyDB, and onResume refreshes the name. Logout goes through a
 * confirmation dialog. A "normal" account is logged out on the server first, and local state is
 * cleared in the success callback; any other account type logs out of Facebook and clears local
 * state at once. subscriptionRemaining fetches the day counts and writes them back under the same
 * keys onCreateView reads.
 */
package cyvora.com.diya.Fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Activity.AboutUsScreen;
import cyvora.com.diya.Activity.AddSubscripitionScreen;
import cyvora.com.diya.Activity.BadgesOverviewScreen;
import cyvora.com.diya.Activity.ChangePassScreen;
import cyvora.com.diya.Activity.FeedbackScreen;
import cyvora.com.diya.Activity.LoginPreviewScreen;
import cyvora.com.diya.Activity.PrivacyPolicyScreen;
import cyvora.com.diya.Activity.ProfileScreen;
import cyvora.com.diya.Activity.TermsAndConditionScreen;
import cyvora.com.diya.R;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    private TextView tvUserName, tvDaysLeft;
    View view;
    FirebaseAuth mAuth;
    /**
     * Created in onCreateView and reused by onResume, so onResume relies on the view having been
     * created first.
     */
    TinyDB tinyDB;
    private ImageView ivBackSetting;
    private ProgressBar progressBarSubscription;
    private TextView tvManageProfile, tvAboutUs, tvChangePass, tvPrivacyPolicy, tvFeedback, tvAddSubscription, tvBadgesOverview, tvTermsCondition, tvLogout;

    public DrawerFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the page from stored values only and makes no network call here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView, which looks up every widget through it.
        view = inflater.inflate(R.layout.drawer_frag, container, false);
        mAuth = FirebaseAuth.getInstance();
        initView();
        tinyDB = new TinyDB(getContext());
        // Both counts are stored as strings. parseInt throws NumberFormatException unless each key
        // holds an integer string, so the keys must be written (as subscriptionRemaining does)
        // before this page opens.
        int expireDays = Integer.parseInt(tinyDB.getString("expire_days"));
        int totalDays = Integer.parseInt(tinyDB.getString("total_days"));
        tvDaysLeft.setText(String.valueOf(expireDays));
        tvUserName.setText(tinyDB.getString("userName"));
        //Progress bar shows the remaining subscription percentage
        if (totalDays != 0 && expireDays != 0) {
            // Multiplying before dividing keeps the integer percentage accurate: 12 left of 30
            // gives 1200 / 30 = 40, and 10 of 30 gives 1000 / 30 = 33, truncated. The zero checks
            // avoid dividing by zero.
            int perc = ((expireDays * 100) / (totalDays));
            progressBarSubscription.setProgress(perc);
        } else {
            progressBarSubscription.setProgress(0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-reads the stored name each time the page comes back to the foreground, so a name
            // saved while another screen was open shows here. The catch covers tinyDB not being
            // set yet.
            tvUserName.setText(tinyDB.getString("userName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ivBackSetting = view.findViewById(R.id.iv_back_setting);
        progressBarSubscription = view.findViewById(R.id.progress_bar_subscription);
        tvManageProfile = view.findViewById(R.id.tv_manageProfile);
        tvChangePass = view.findViewById(R.id.tv_changePassword);
        tvAboutUs = view.findViewById(R.id.tv_aboutUs);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacyPolicy);
        tvFeedback = view.findViewById(R.id.tv_feedback);
        tvAddSubscription = view.findViewById(R.id.tv_addSubscription);
        tvBadgesOverview = view.findViewById(R.id.tv_badgesOverview);
        tvTermsCondition = view.findViewById(R.id.tv_termsAndCondition);
        tvUserName = view.findViewById(R.id.tv_userName);
        tvLogout = view.findViewById(R.id.tv_logout);
        tvDaysLeft = view.findViewById(R.id.tv_daysLeft);
        // onCreateView overwrites this value right after initView returns.
        progressBarSubscription.setProgress(50);
        // All ten clickable views share this fragment as listener, and onClick tells them apart by
        // view id.
        ivBackSetting.setOnClickListener(this);
        tvManageProfile.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAddSubscription.setOnClickListener(this);
        tvBadgesOverview.setOnClickListener(this);
        tvTermsCondition.setOnClickListener(this);
        tvChangePass.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    /**
     * Every id except back and logout starts its own activity on top of the host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the host's back
                // stack, not only this page.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.tv_manageProfile:
                startActivity(new Intent(getActivity(), ProfileScreen.class));
                break;
            case R.id.tv_aboutUs:
                startActivity(new Intent(getActivity(), AboutUsScreen.class));
                break;
            case R.id.tv_privacyPolicy:
                startActivity(new Intent(getActivity(), PrivacyPolicyScreen.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(getActivity(), FeedbackScreen.class));
                break;
            case R.id.tv_addSubscription:
                startActivity(new Intent(getActivity(), AddSubscripitionScreen.class));
                break;
            case R.id.tv_badgesOverview:
                startActivity(new Intent(getActivity(), BadgesOverviewScreen.class));
                break;
            case R.id.tv_termsAndCondition:
                startActivity(new Intent(getActivity(), TermsAndConditionScreen.class));
                break;
            case R.id.tv_changePassword:
                startActivity(new Intent(getActivity(), ChangePassScreen.class));
                break;
            case R.id.tv_logout:
                logoutPop();
                break;
        }
    }

    private void logoutPop() {
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature has to run before setContentView, otherwise the window throws
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_info_logout);
        // Back presses and outside taps do not close the dialog; only the yes and no buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        // Views are looked up on the dialog, which holds popup_info_logout once setContentView has
        // run.
        TextView text = dialog.findViewById(R.id.message);
        text.setText("Are You Sure You Want To Logout?");
        View yesBtn = dialog.findViewById(R.id.yes);
        View noBtn = dialog.findViewById(R.id.no);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before logout(), so it is gone before the host activity
                // is finished.
                logout();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Chooses the logout path from the stored registrationType. Both paths end by clearing TinyDB
     * and opening LoginPreviewScreen.
     */
    private void logout() {
        final String oauthToken = "oauth_token";

        Log.e("oauth",oauthToken);
        String registrationType = new TinyDB(getContext()).getString("registrationType");
        // Only "normal" accounts send userId, password, FCM token and device type to the server's
        // logout endpoint.
        if (registrationType.equals("normal")) {
            String userId = new TinyDB(getContext()).getString("user_id");
            String password = new TinyDB(getContext()).getString("password");
            String fcmToken = new TinyDB(getContext()).getString("notificationToken");
            String deviceType = "android";
            new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
                @Override
                public void OnSuccess(Response<JsonObject> response) {
                    // Runs only inside the success callback. Objects.requireNonNull throws if the
                    // fragment has been detached by the time the reply arrives.
                    NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getContext()).getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    AlarmManager am = (AlarmManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getActivity(), AlarmReceiver.class);
                    // Request code 0 and a plain AlarmReceiver intent (getFlags() is 0 on a new
                    // Intent) build a PendingIntent equal to any alarm registered with a matching
                    // intent, which lets cancel remove that alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, intent.getFlags());
                    am.cancel(pendingIntent);
                    // Local data is cleared only here, after notifications and the alarm are
                    // cancelled.
                    new TinyDB(getContext()).clear();
                    // CLEAR_TOP with NEW_TASK starts the login screen as a fresh task entry, and
                    // the next line finishes the host activity.
                    startActivity(new Intent(DrawerFragment.this.getContext(), LoginPreviewScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    getActivity().finish();
                }
            }, ServiceGenerator.CreateAPi(getContext()).logout(userId, password, fcmToken, deviceType));
        } else {
            // Other registration types skip the server call: the Facebook session is ended and
            // local data cleared at once, while notifications and the alarm are left as they are.
            LoginManager.getInstance().logOut();
            new TinyDB(getContext()).clear();
            startActivity(new Intent(getContext(), LoginPreviewScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            getActivity().finish();
        }
        Log.e("intro", new IntroPrefrence(getActivity()).getString("introduction"));
    }

    /**
     * Refreshes the expire_days and total_days strings that onCreateView parses.
     */
    private void subscriptionRemaining() {
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONObject data = jsonObject.getJSONObject("data");
                    // getInt throws JSONException on a missing field, which the outer catch logs.
                    // Both values are parsed before anything is stored, so a bad reply leaves the
                    // old counts untouched.
                    int expireDays = data.getInt("expire_days");
                    int totalDays = data.getInt("total_days");
                    // Zero or negative days left cancels the AlarmReceiver alarm, using the same
                    // PendingIntent shape as logout. The counts are still stored afterwards.
                    if (expireDays <= 0) {
                        // A failure while cancelling is caught here, so the counts below are still
                        // written.
                        try {
                            AlarmManager am = (AlarmManager) Objects.requireNonNull(getContext()).getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(getContext(), AlarmReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, intent.getFlags());
                            am.cancel(pendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    new TinyDB(getContext()).putString("expire_days", String.valueOf(expireDays));
                    new TinyDB(getContext()).putString("total_days", String.valueOf(totalDays));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).subscriptions_remaining());
    }
}

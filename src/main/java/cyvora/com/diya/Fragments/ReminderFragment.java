/*
 * Lets the user add one mantra to their list, either with no reminder or with a daily reminder
 * time picked on a TimePicker. The arguments fill the header and supply mantraId. Skip, or Save
 * with the toggle off, calls add_mantra(mantraId). Save with the toggle on calls
 * add_mantra(mantraId, time), then fetches every reminder and schedules a daily repeating alarm
 * aimed at AlarmReceiver for each one. The fields hold state shared by these network callbacks,
 * which all run after onCreateView has set them.
 */
package cyvora.com.diya.Fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import cyvora.com.diya.Models.Reminder;
import cyvora.com.diya.R;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class ReminderFragment extends Fragment implements View.OnClickListener {
    View view;
    private String oauthToken;
    private ImageView ivSubCatReminder, ivBackReminder;
    private TextView tvSubCatNameReminder, tvSkip, tvSaveAddMantra, tvsetTime;
    private TimePicker timePicker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read from the arguments in onCreateView, then sent in both add_mantra calls and in the
     * analytics event.
     */
    private int mantraId;
    private String name, user_id;
    private ToggleButton toggleReminder;
    /**
     * Grows by one PendingIntent for each reminder scheduled in reminderNotificationApi, across
     * every save while this fragment lives.
     */
    private ArrayList<PendingIntent> intentPendingArray;
    private ArrayList<Reminder> reminderArrayList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up every widget on it, so it must be assigned
        // before initView runs.
        view = inflater.inflate(R.layout.fragment_reminder, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        intentPendingArray = new ArrayList<>();
        // name and user_id are read here only to fill the analytics bundle in addMantraEvent.
        name = new TinyDB(getContext()).getString("userName");
        user_id = new TinyDB(getContext()).getString("user_id");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getContext()));

        // Passed to get_all_reminder when reminders are fetched after a save.
        oauthToken = new TinyDB(getContext()).getString("oauth_token");
        reminderArrayList = new ArrayList<>();

        // Must run before the setText and Picasso calls below, because those widget fields stay
        // null until initView binds them.
        initView();

        String subCatName = getArguments().getString("mantraName");
        String subCatImageUrl = getArguments().getString("mantraImageUrl");
        // Bundle.getInt returns 0 when the key is absent, so a missing id would be sent to the
        // server as 0.
        mantraId = getArguments().getInt("mantraId");

        tvSubCatNameReminder.setText(subCatName);
        // The image is cropped to a circle, and R.drawable.app is shown if the load fails.
        Picasso.get().load(subCatImageUrl).transform(new CircleTransform()).
                error(R.drawable.app).into(ivSubCatReminder);

        return view;
    }

    /**
     * Binds the widgets and routes the four clickable views to onClick; the time picker and its
     * label only have their visibility switched.
     */
    private void initView() {
        tvSubCatNameReminder = view.findViewById(R.id.tvSubCategoryNameReminder);
        tvSkip = view.findViewById(R.id.skip);
        tvSaveAddMantra = view.findViewById(R.id.tvSaveAddMantra);
        ivSubCatReminder = view.findViewById(R.id.ivSubCategoryReminder);
        ivBackReminder = view.findViewById(R.id.iv_back_reminder);
        toggleReminder = view.findViewById(R.id.toggleReminder);
        timePicker = view.findViewById(R.id.timePicker);
        tvsetTime = view.findViewById(R.id.setTime);

        ivBackReminder.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        toggleReminder.setOnClickListener(this);
        tvSaveAddMantra.setOnClickListener(this);
    }

    private void showClockReminderPop() {
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Android requires requestFeature to be called before setContentView, or it throws, so
            // this must stay ahead of the content call.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.popup_clock_reminder);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_reminder:
                // Back pops only the top entry, and does it at once, while the success paths below
                // clear the whole back stack.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.skip:
                addSkipMantra();
                break;
            case R.id.toggleReminder:
                // The toggle state also decides, in saveAddMantra, whether a time is sent;
                // INVISIBLE keeps the picker's layout space so the screen does not jump.
                if (toggleReminder.isChecked()) {
                    tvsetTime.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.VISIBLE);

                } else {
                    tvsetTime.setVisibility(View.INVISIBLE);
                    timePicker.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.tvSaveAddMantra:
                saveAddMantra();
                break;
        }
    }

    //Add mantra without a reminder
    private void addSkipMantra() {
        Call<JsonObject> call = ServiceGenerator.CreateAPi(getContext())
                .add_mantra(mantraId);
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @SuppressLint("ShowToast")
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The Gson body is turned back into text for org.json; a missing "message" key
                    // throws, and the catch below then skips the toast, the event, the pop and the
                    // broadcast.
                    JSONObject res = new JSONObject(response.body().toString());
                    String message = res.getString("message");
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                    addMantraEvent();
                    // Pops every back stack entry, not just this one, and the pop runs
                    // asynchronously.
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // Sent after the pop is queued so that a "setMyGoal" receiver can refresh its
                    // list.
                    fireBroadcast();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, call);
    }

    //Save Api of Reminder
    private void saveAddMantra() {
        if (toggleReminder.isChecked()) {
            int hour, minute;
            // getHour and getMinute exist only from API 23, so older devices use the older
            // getCurrentHour and getCurrentMinute instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();

            }
            String second = "00";
            // The values are not zero-padded: 7:05 PM gives hour 19 and minute 5, so the string is
            // "19:5:00".
            String reminderTime = hour + ":" + minute + ":" + second;

            Call<JsonObject> call = ServiceGenerator.CreateAPi(getContext())
                    .add_mantra(mantraId, reminderTime);
            new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
                @SuppressLint("ShowToast")
                @Override
                public void OnSuccess(Response<JsonObject> response) {
                    try {
                        // The save response body is never read; success only triggers a fresh
                        // fetch of all reminders.
                        reminderNotificationApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, call);

        } else {
            // With the toggle off, Save behaves exactly like Skip.
            addSkipMantra();
        }
    }

//Api for reminder -- Notification

    private void reminderNotificationApi(){
        Call<JsonObject> call = ServiceGenerator.CreateAPi(getContext())
                .get_all_reminder(oauthToken);
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    JSONObject resObj = new JSONObject(response.body().toString());
                    JSONArray dataArray = resObj.getJSONArray("data");

                    //add mantra in firebase analytics, once for this screen's mantraId
                    addMantraEvent();
                    // Walks every reminder the server returns for this user, not only the one just
                    // saved.
                    for (int i = 0; i < dataArray.length(); i++) {
                        //create notification

                        JSONObject dataObj = dataArray.getJSONObject(i);
                        // Each entry must hold a nested "mantra" object with a "name"; any missing
                        // key throws, which ends the loop and means the dialog is never shown.
                        JSONObject mantraObj = dataObj.getJSONObject("mantra");

                        int user_id = dataObj.getInt("user_id");
                        int mantra_id = dataObj.getInt("mantra_id");
                        String reminder_time = dataObj.getString("reminder_time");
                        String mantra_name = mantraObj.getString("name");
                        Reminder reminder = new Reminder();
                        reminder.setMantraId(mantra_id);
                        reminder.setUserId(user_id);
                        reminder.setReminderTime(reminder_time);
                        reminder.setMantraName(mantra_name);

                        reminderArrayList.add(reminder);
                        //Reminder Notification
                        String[] timeAlarm = reminder.getReminderTime().split(":");

                        // Expects three colon-separated parts: "19:5:00" gives 19, 5 and 0, while
                        // fewer parts throw and are caught below.
                        int hour = Integer.parseInt(timeAlarm[0]);
                        int minute = Integer.parseInt(timeAlarm[1]);
                        int seconds = Integer.parseInt(timeAlarm[2]);

                        Calendar calendar = Calendar.getInstance();
                        // The clone keeps today's date, and only the time fields are replaced.
                        Calendar setcalendar = (Calendar) calendar.clone();
                        setcalendar.set(Calendar.HOUR_OF_DAY, hour);
                        setcalendar.set(Calendar.MINUTE, minute);
                        setcalendar.set(Calendar.SECOND, seconds);

                        // Milliseconds are zeroed so the comparison uses whole seconds. For
                        // example, if it is now 20:00 and the reminder is 19:05, the first alarm
                        // lands at 19:05 tomorrow.
                        setcalendar.set(Calendar.MILLISECOND, 0);

                        // if it's before current time, add a day
                        if (setcalendar.compareTo(calendar) <= 0) setcalendar.add(Calendar.DATE, 1);

                        AlarmManager am = (AlarmManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ALARM_SERVICE);
                        Intent mIntent = new Intent(getActivity(), AlarmReceiver.class);
                        mIntent.putExtra("mantraId", mantra_id);
                        mIntent.putExtra("mantraName", mantra_name);
                        // The loop index is the request code, so each position gets its own
                        // PendingIntent; FLAG_UPDATE_CURRENT swaps in new extras when a code is
                        // reused, and rescheduling an equal PendingIntent replaces its earlier
                        // alarm rather than adding one.
                        PendingIntent pi = PendingIntent.getBroadcast(getContext(), i, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // RTC_WAKEUP wakes the device at wall-clock time; the alarm repeats daily,
                        // but inexact delivery lets Android shift it.
                        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
                        intentPendingArray.add(pi);
                    }
                    // The dialog cannot be cancelled, so its yes button is the only way out, and
                    // that button also performs the pop and the broadcast.
                    final Dialog dialog = new Dialog(getContext());
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_info);
                    dialog.setCancelable(false);
                    dialog.show();

                    TextView tvMessage = dialog.findViewById(R.id.message);
                    View tvSetMantra = dialog.findViewById(R.id.yes);

                    tvMessage.setText(getResources().getString(R.string.reminderPop));
                    tvSetMantra.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Here the back stack is cleared only when the user confirms, not as
                            // soon as the response arrives.
                            Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            dialog.dismiss();
                            fireBroadcast();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, call);
    }

    //Event for firebase analytics
    private void addMantraEvent() {
        Calendar cal = Calendar.getInstance();
        // The pattern gives the day name, day, month, year, 24-hour time and zone offset, using
        // the device locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String dateTime = simpleDateFormat.format(cal.getTime());
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "New Mantra is Added");
        bundle.putString("time", dateTime);
        bundle.putInt("mantra_id", mantraId);
        // Logged once per successful add, from either the skip path or the reminder path.
        mFirebaseAnalytics.logEvent("add_mantra", bundle);
    }

    //Broadcast method for setMyGoal Fragment
    private void fireBroadcast() {

        // The "setMyGoal" action is delivered only inside this process through
        // LocalBroadcastManager.
        Intent addGoalIntent = new Intent("setMyGoal");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(addGoalIntent);


    }
}

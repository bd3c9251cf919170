/*
 * Shows a user's progress on one mantra and lets them open its player. onCreateView reads the
 * mantra id, name and image from the arguments, sets up the month calendar and asks the server for
 * the mantra's details. The response handler fills shared lists of weekly and monthly day statuses
 * and counts the "Done" entries. It then draws the week row and adds a decorator that marks done
 * days on the calendar. A popup switches between the weekly and monthly views and refreshes the
 * totals and percentage. The play button checks storage permission before opening the player.
 */
package cyvora.com.diya.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Models.MyAddedMantra;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.stacktips.view.CustomCalendarView;
import cyvora.com.stacktips.view.DayDecorator;
import cyvora.com.stacktips.view.DayView;
import cyvora.com.stacktips.view.utils.CalendarUtils;

/**
 * Acts as the click listener for the back arrow, the play button and the week/month selector, and
 * onClick tells them apart by view id.
 */
public class CalenderMantraFragment extends Fragment implements View.OnClickListener {

    View view;
    Calendar currentCalendar;
    private CustomCalendarView calendarMonth;
    private static final String DAY_OF_MONTH_TEXT = "dayOfMonthText";
    /**
     * Passed to the calendar in onCreateView while still empty; the response handler adds the
     * decorator to this same list and then calls refreshCalendar.
     */
    private List<DayDecorator> decorators;
    private TextView tvSubCategoryNameCalender, tvSelectWeekMonth, tvPlayMantraCalender, tvAboutMantra, tvComplateDays, tvTotalDays, tvPercentage;
    private ImageView ivSubCategoryCalender, ivBackCalender;
    private ArrayList<String> mWeekListPop;
    private String subCategoryName, subCategoryImage;
    private int mantraId;
    /**
     * Running counts of entries whose status is exactly "Done", for the month list and the week
     * list, and the numerators of the shown percentages.
     */
    private int statusCount = 0, statusCountweek = 0;
    /**
     * Number of entries in the month and week arrays, and the denominators of the shown
     * percentages.
     */
    int totalDays = 0, totalDaysweek = 0;
    private JSONArray jsonArrayWeek, jsonArrayMonth;
    private ArrayList<MyAddedMantra.Month> monthArrayList;
    private ArrayList<MyAddedMantra.Week> weekArrayList;
    private String mantraAudioFilePath;
    private int total_no_of_play, no_of_played;
    /**
     * Must match the code checked in onRequestPermissionsResult, so the result is matched to this
     * fragment's own request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    private TextView tvSunday, tvMonday, tvTuesday, tvWenusday, tvThuday, tvFriday, tvSaturday;
    LinearLayout linearLayout;
    /**
     * Connectors for the week row: viewLn sits left of day n and viewRn right of it (1 is Monday,
     * 7 is Sunday), so Monday has no left connector and Sunday no right one.
     */
    View viewL2, viewL3, viewL4, viewL5, viewL6, viewL7;
    View viewR1, viewR2, viewR3, viewR4, viewR5, viewR6;
    private ArrayList<String> mDateFromSystemList;
    private String mDateApi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment system attaches the returned view
        // itself.
        view = getLayoutInflater().inflate(R.layout.fragment_calender_mantra, container, false);

        // Must run right after inflation; every later step uses the views that initView looks up.
        initView();
        mWeekListPop = new ArrayList<>();
        monthArrayList = new ArrayList<>();
        weekArrayList = new ArrayList<>();
        mDateFromSystemList = new ArrayList<>();
        // Arguments must be present; a missing "mantraId" reads as 0, and missing strings read as
        // null.
        mantraId = getArguments().getInt("mantraId");
        subCategoryName = getArguments().getString("subCategoryNameMyAddedMantra");
        subCategoryImage = getArguments().getString("subCategoryImageUrlMyAddedMantra");
        tvSubCategoryNameCalender.setText(subCategoryName);
        // Loads the image, crops it to a circle, and shows the app drawable if loading fails.
        Picasso.get().load(subCategoryImage)
                .transform(new CircleTransform())
                .error(R.drawable.app)
                .into(ivSubCategoryCalender);

        // The monthly decorator is added only inside the response handler, so the calendar first
        // draws with an empty decorator list.
        getMantraDetails(mantraId);
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        // Weeks start on Monday, which matches the week row, where index 0 is Monday.
        calendarMonth.setFirstDayOfWeek(Calendar.MONDAY);
        calendarMonth.setShowOverflowDate(false);
        decorators = new ArrayList<>();
        calendarMonth.setDecorators(decorators);
        calendarMonth.setSelected(false);



        return view;
    }

    /**
     * Looks up every widget in the inflated layout and registers this fragment as the click
     * listener; view must already be set.
     */
    private void initView() {
        tvSubCategoryNameCalender = view.findViewById(R.id.tvSubCategoryNameMantraCalender);
        tvSelectWeekMonth = view.findViewById(R.id.weekMonth);
        ivSubCategoryCalender = view.findViewById(R.id.ivSubCategoryMantraCalender);
        ivBackCalender = view.findViewById(R.id.iv_back_calender);
        tvPlayMantraCalender = view.findViewById(R.id.tvPlayMantraCalender);
        calendarMonth = view.findViewById(R.id.calenderFull);
        tvAboutMantra = view.findViewById(R.id.tvAboutMantraCalender);
        tvTotalDays = view.findViewById(R.id.tvTotalDays);
        tvComplateDays = view.findViewById(R.id.tvDaysComplate);
        tvPercentage = view.findViewById(R.id.tvCompletePercentage);

        linearLayout = view.findViewById(R.id.weekLayoutFrag);
        tvMonday = view.findViewById(R.id.one1);
        tvTuesday = view.findViewById(R.id.two1);
        tvWenusday = view.findViewById(R.id.three1);
        tvThuday = view.findViewById(R.id.four1);
        tvFriday = view.findViewById(R.id.five1);
        tvSaturday = view.findViewById(R.id.six1);
        tvSunday = view.findViewById(R.id.seven1);

        viewL2 = view.findViewById(R.id.viewLeft2);
        viewL3 = view.findViewById(R.id.viewLeft3);
        viewL4 = view.findViewById(R.id.viewLeft4);
        viewL5 = view.findViewById(R.id.viewLeft5);
        viewL6 = view.findViewById(R.id.viewLeft6);
        viewL7 = view.findViewById(R.id.viewLeft7);

        viewR1 = view.findViewById(R.id.viewRight1);
        viewR2 = view.findViewById(R.id.viewRight2);
        viewR3 = view.findViewById(R.id.viewRight3);
        viewR4 = view.findViewById(R.id.viewRight4);
        viewR5 = view.findViewById(R.id.viewRight5);
        viewR6 = view.findViewById(R.id.viewRight6);



        ivBackCalender.setOnClickListener(CalenderMantraFragment.this);
        tvPlayMantraCalender.setOnClickListener(CalenderMantraFragment.this);
        tvSelectWeekMonth.setOnClickListener(CalenderMantraFragment.this);
    }

    /**
     * Sends the details request and handles the JSON body in OnSuccess; any parsing or missing-key
     * error is caught and only printed, which leaves the screen partly filled.
     */
    private void getMantraDetails(int mantraId) {
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    // The body is re-parsed with org.json; each element of "data" overwrites the
                    // description, audio path and play counts, so the last element wins for those
                    // fields.
                    jsonArray = new JSONObject(response.body().toString()).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        String description = jsonObject.getString("description");

                        mantraAudioFilePath = jsonObject.getString("audio_file_path");
                        total_no_of_play = jsonObject.getInt("total_no_of_play");
                        no_of_played = jsonObject.getInt("no_of_played");
                        tvAboutMantra.setText(description);

                        jsonArrayWeek = jsonObject.getJSONArray("week");
                        jsonArrayMonth = jsonObject.getJSONArray("month");

                        // Totals are plain entry counts, so every listed day counts toward the
                        // total whatever its status.
                        totalDays = jsonArrayMonth.length();
                        totalDaysweek = jsonArrayWeek.length();

                        // Builds one Week object per entry, in response order; weekLayout later
                        // treats that order as Monday to Sunday.
                        for (int j = 0; j < jsonArrayWeek.length(); j++) {
                            jsonObject = jsonArrayWeek.getJSONObject(j);
                            MyAddedMantra.Week week = new MyAddedMantra.Week();
                            String date = jsonObject.getString("day");
                            String status = jsonObject.getString("status");
                            int percentage = jsonObject.getInt("percentage");

                            week.setDay(date);
                            week.setStatus(status);
                            week.setPercentage(percentage);
                            weekArrayList.add(week);
                            // Only the exact, case-sensitive string "Done" counts as complete.
                            if (status.equals("Done")) {
                                statusCountweek++;
                            }
                        }
                        // Called after weekArrayList is filled for this element, because
                        // weekLayout reads statuses and neighbours from that list.
                        weekLayout();
                        for (int k = 0; k < jsonArrayMonth.length(); k++) {

                            jsonObject = jsonArrayMonth.getJSONObject(k);
                            String date = jsonObject.getString("day");
                            String status = jsonObject.getString("status");
                            MyAddedMantra.Month month = new MyAddedMantra.Month();
                            month.setDay(date);
                            month.setStatus(status);

                            monthArrayList.add(month);
                            if (status.equals("Done")) {
                                statusCount++;
                            }
                        }
                        // Added only after monthArrayList is filled, because the decorator
                        // compares each past cell with that list; refreshCalendar then redraws the
                        // cells so the decorator runs.
                        decorators.add(new DisabledColorDecorator());
                        calendarMonth.refreshCalendar(currentCalendar);

                        // Fills the summary for whichever view is showing, using the week layout's
                        // visibility. For example, 3 done of 7 gives 300 / 7 = 42 by integer
                        // division, so "42%".
                        if (linearLayout.getVisibility() == View.VISIBLE) {
                            // The zero check keeps an empty week array from dividing by zero; it
                            // shows 0% instead.
                            int percentage = totalDaysweek > 0 ? ((statusCountweek * 100) / totalDaysweek) : 0;
                            tvTotalDays.setText(String.valueOf(totalDaysweek));
                            tvComplateDays.setText(String.valueOf(statusCountweek));
                            tvPercentage.setText(percentage + "%");
                        } else {
                            int percentage = totalDays > 0 ? ((statusCount * 100) / totalDays) : 0;
                            tvTotalDays.setText(String.valueOf(totalDays));
                            tvComplateDays.setText(String.valueOf(statusCount));
                            tvPercentage.setText(percentage + "%");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).get_mantra_details(mantraId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_calender:
                // Pops the back stack at once, returning to the screen that added this fragment.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.tvPlayMantraCalender:
                // Playing needs both storage permissions; getStoragePermission either opens the
                // player or asks for them.
                getStoragePermission();

                break;
            case R.id.weekMonth:
                // The two options are added only on the first tap, so repeated taps don't add them
                // again; index 0 is weekly and index 1 monthly, which showPopup relies on.
                if (mWeekListPop.size() <= 0) {
                    mWeekListPop.add("Weekly Progress");
                    mWeekListPop.add("Monthly Progress");
                }
                showPopup(view, tvSelectWeekMonth, mWeekListPop, Objects.requireNonNull(getContext()));
                break;
        }
    }

    private void getStoragePermission() {

        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        int permissionRead = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The sum is 0 only when both are 0: one denial gives -1 and two give -2, and either leads
        // to a request.
        if (permissionRead + permissionWrite
                != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);

        } else {
            gotoPlayScreen();
            
        }
    }

    /**
     * Passes only the mantra id to the player fragment, which loads its own data.
     */
    private void gotoPlayScreen() {
        PlayMantraFragment playMantraFragment = new PlayMantraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mantraId", mantraId);

        playMantraFragment.setArguments(bundle);
        // Uses add rather than replace, so this fragment stays below the player, and
        // addToBackStack lets Back return here.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, playMantraFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Shows the week/month choices in a dropdown as wide as the selector text. Picking one sets
     * the text and switches between the week row and the calendar, and recomputes the three
     * summary fields from the matching counters.
     */
    private void showPopup(View view, TextView tvSelectWeekMonth, ArrayList<String> mWeekList, Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_list, null);

        // Width is read at show time, so the selector must already be laid out; a width of 0 would
        // give an empty popup.
        final PopupWindow popupWindow = new PopupWindow(popupView, tvSelectWeekMonth.getWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ListView listItem = popupView.findViewById(R.id.AuctionTimeList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_week_month_new, mWeekList);
        listItem.setAdapter(adapter);
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvSelectWeekMonth.setText(mWeekList.get(position));
                popupWindow.dismiss();
                // Position 0 is "Weekly Progress"; the week row's visibility set here is what the
                // response handler later checks to choose which totals to show.
                if (position == 0) {
                    calendarMonth.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);

                    int percentage = totalDaysweek > 0 ? ((statusCountweek * 100) / totalDaysweek) : 0;

                    tvTotalDays.setText(String.valueOf(totalDaysweek));
                    tvComplateDays.setText(String.valueOf(statusCountweek));
                    tvPercentage.setText(percentage + "%");

                } else {
                    calendarMonth.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    // Same integer formula as the weekly branch; for example 10 done of 30 gives
                    // 1000 / 30 = 33, so "33%".
                    int percentage = totalDays > 0 ? ((statusCount * 100) / totalDays) : 0;

                    tvTotalDays.setText(String.valueOf(totalDays));
                    tvComplateDays.setText(String.valueOf(statusCount));
                    tvPercentage.setText(percentage + "%");
                }
            }
        });
        // A background drawable together with outside touchability lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The popup is new on each call, so this check always passes; the list is then scrolled to
        // the option that matches the current selector text.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);

            // Select the list item matching the current text
            if (tvSelectWeekMonth.getText() != null && !tvSelectWeekMonth.getText().toString().equalsIgnoreCase("")
                ) {
                for (int i = 0; i < mWeekList.size(); i++) {
                    // The match ignores case; if no option matches, the list keeps its default
                    // position.
                    if (mWeekList.get(i).equalsIgnoreCase(tvSelectWeekMonth.getText().toString())) {
                        listItem.setSelection(i);
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {

            // As in getStoragePermission, the two results sum to 0 only when both are
            // PERMISSION_GRANTED; the first two results are taken as read and write, in the order
            // they were requested.
            if (grantResults.length > 0
                    && grantResults[0] + grantResults[1]
                    == PackageManager.PERMISSION_GRANTED) {
                gotoPlayScreen();

            } else {
                // After a denial, a false rationale for both permissions means the system will no
                // longer show the prompt, so the user is sent to the app's settings instead of
                // being asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Objects.requireNonNull(getActivity()), Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    final Dialog dialog = new Dialog(Objects.requireNonNull(getContext()));

                    // The transparent window background and no-title feature let the popup_info
                    // layout draw its own frame.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_info);
                    dialog.setCancelable(true);
                    dialog.show();

                    // Views are looked up after show(), once the content view is set and the
                    // dialog is created.
                    TextView txtMessage = dialog.findViewById(R.id.message);
                    View txtYes = dialog.findViewById(R.id.yes);

                    txtMessage.setText(getResources().getString(R.string.permission));

                    txtYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Opens this app's system details page, where the user can grant
                            // storage access by hand.
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", Objects.requireNonNull(getActivity()).getPackageName(), null));
                            startActivity(i);
                        }
                    });

                } else {


                    // The rationale can still be shown, so the same two permissions are requested
                    // again; the result comes back to this method.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);

                }
            }
        }
    }


    /**
     * Draws the week row from weekArrayList, with index 0 as Monday through index 6 as Sunday. A
     * done day gets the tick background and other days the disabled one. Connectors join two
     * consecutive done days; for example, if entries 0 and 1 are both Done, Monday shows viewR1
     * and Tuesday shows viewL2.
     */
    private void weekLayout() {

        for (int i = 0; i < weekArrayList.size(); i++) {
            // Logs the list size on every pass through the loop.
            Log.e("size", String.valueOf(weekArrayList.size()));
            String statusAll = weekArrayList.get(i).getStatus();

            // Monday has only a right neighbour, so only viewR1 can be turned on.
            if (i == 0) {
                if (statusAll.equals("Done")) {
                    tvMonday.setBackgroundResource(R.drawable.tickxxxhdpi);


                    String oneRight = weekArrayList.get(i + 1).getStatus();


                    if (oneRight.equals("Done")) {
                        viewR1.setVisibility(View.VISIBLE);
                    }


                } else {
                    tvMonday.setBackgroundResource(R.drawable.disable_date);

                }
            }

            if (i == 1) {
                if (statusAll.equals("Done")) {
                    tvTuesday.setBackgroundResource(R.drawable.tickxxxhdpi);

                    String oneLeft = weekArrayList.get(i - 1).getStatus();
                    String oneRight = weekArrayList.get(i + 1).getStatus();

                    if (oneRight.equals("Done")) {
                        viewR2.setVisibility(View.VISIBLE);
                    }


                    if (oneLeft.equals("Done")) {
                        viewL2.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvTuesday.setBackgroundResource(R.drawable.disable_date);

                }
            }

            if (i == 2) {
                if (statusAll.equals("Done")) {
                    tvWenusday.setBackgroundResource(R.drawable.tickxxxhdpi);

                    String oneRight = weekArrayList.get(i + 1).getStatus();
                    String oneLeft = weekArrayList.get(i - 1).getStatus();


                    if (oneRight.equals("Done")) {
                        viewR3.setVisibility(View.VISIBLE);
                    }


                    if (oneLeft.equals("Done")) {
                        viewL3.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvWenusday.setBackgroundResource(R.drawable.disable_date);
                }
            }

            if (i == 3) {
                if (statusAll.equals("Done")) {
                    tvThuday.setBackgroundResource(R.drawable.tickxxxhdpi);

                    String oneRight = weekArrayList.get(i + 1).getStatus();
                    String oneLeft = weekArrayList.get(i - 1).getStatus();


                    if (oneRight.equals("Done")) {
                        viewR4.setVisibility(View.VISIBLE);
                    }


                    if (oneLeft.equals("Done")) {
                        viewL4.setVisibility(View.VISIBLE);
                    }


                } else {
                    tvThuday.setBackgroundResource(R.drawable.disable_date);
                }
            }

            if (i == 4) {
                if (statusAll.equals("Done")) {
                    tvFriday.setBackgroundResource(R.drawable.tickxxxhdpi);
                    String oneRight = weekArrayList.get(i + 1).getStatus();
                    String oneLeft = weekArrayList.get(i - 1).getStatus();


                    if (oneRight.equals("Done")) {
                        viewR5.setVisibility(View.VISIBLE);
                    }


                    if (oneLeft.equals("Done")) {
                        viewL5.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvFriday.setBackgroundResource(R.drawable.disable_date);
                }
            }

            if (i == 5) {
                if (statusAll.equals("Done")) {
                    tvSaturday.setBackgroundResource(R.drawable.tickxxxhdpi);

                    String oneRight = weekArrayList.get(i + 1).getStatus();
                    String oneLeft = weekArrayList.get(i - 1).getStatus();


                    if (oneRight.equals("Done")) {
                        viewR6.setVisibility(View.VISIBLE);
                    }


                    if (oneLeft.equals("Done")) {
                        viewL6.setVisibility(View.VISIBLE);
                    }


                } else {
                    tvSaturday.setBackgroundResource(R.drawable.disable_date);
                }
            }

            // Sunday has only a left neighbour, so only viewL7 can be turned on.
            if (i == 6) {
                if (statusAll.equals("Done")) {
                    tvSunday.setBackgroundResource(R.drawable.tickxxxhdpi);

                    String oneLeft = weekArrayList.get(i - 1).getStatus();

                    if (oneLeft.equals("Done")) {
                        viewL7.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvSunday.setBackgroundResource(R.drawable.disable_date);
                }
            }
        }
    }

    /**
     * Runs for each calendar cell on refresh and marks past days whose date matches a "Done" month
     * entry, using the same tick and connector style as the week row.
     */
    private class DisabledColorDecorator implements DayDecorator {
        @Override
        public void decorate(DayView dayView) {

            // Today and future cells, as judged by CalendarUtils.isPastDay, are left as the
            // calendar draws them.
            if (CalendarUtils.isPastDay(dayView.getDate())) {

                // The pattern must match the API's "day" strings exactly, because cells and
                // entries are matched by string equality, for example "2024-03-05" against
                // "2024-03-05".
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Log.e("dayView", dateFormat.format(dayView.getDate()));
                String mDateFromSystem = dateFormat.format(dayView.getDate());
                mDateFromSystemList.add(mDateFromSystem);
                // Scans the whole month list for each past cell; if duplicate days exist, every
                // matching done entry applies its connectors.
                for (int i = 0; i < monthArrayList.size(); i++) {
                    mDateApi = monthArrayList.get(i).getDay();
                    String status = monthArrayList.get(i).getStatus();

                    if (mDateFromSystem.equals(mDateApi) && status.equals("Done")){

                        dayView.setBackgroundResource(R.drawable.tickxxxhdpi);
                        // The tick replaces the day number, so the date text is cleared.
                        dayView.setText("");

                        // The cell's parent is cast to RelativeLayout; the connector views are its
                        // siblings of the day view.
                        RelativeLayout layout = (RelativeLayout) dayView.getParent();

                        View viewRight = layout.findViewById(R.id.viewRight);
                        View viewLeft = layout.findViewById(R.id.viewLeft);

                        // The number of children tells which connectors this cell has: 2 means one
                        // connector, and 3 means both left and right.
                        int viewCount = layout.getChildCount();
                        if (viewCount == 2) {
                            // With one connector and no left view, the only connector is the right
                            // one.
                            if (viewLeft == null) {

                                // Neighbours are taken from the adjacent entries of
                                // monthArrayList, not from the adjacent calendar cells. The
                                // connectors match the grid only when the API lists days in
                                // consecutive order.
                                // The month's last entry has no entry after it.
                                String oneRight = i + 1 < monthArrayList.size() ? monthArrayList.get(i + 1).getStatus() : "";


                                if (oneRight.equals("Done")) {
                                    viewRight.setVisibility(View.VISIBLE);
                                }


                            } else {

                                // The month's first entry has no entry before it.
                                String oneLeft = i > 0 ? monthArrayList.get(i - 1).getStatus() : "";


                                // Only the left connector exists in this cell, so only the
                                // preceding entry is checked.
                                if (oneLeft.equals("Done")) {
                                    viewLeft.setVisibility(View.VISIBLE);
                                }

                            }
                        } else if (viewCount == 3) {

                            // Both connectors exist, and each one is shown only when the entry on
                            // that side is also Done.
                            String oneLeft = i > 0 ? monthArrayList.get(i - 1).getStatus() : "";
                            String oneRight = i + 1 < monthArrayList.size() ? monthArrayList.get(i + 1).getStatus() : "";

                            if (oneLeft.equals("Done")) {
                                viewLeft.setVisibility(View.VISIBLE);
                            }
                            if (oneRight.equals("Done")) {
                                viewRight.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            }
        }
    }

}

/*
 * Shows the user's added mantras in a vertical list, lets the user open one or remove it after
 * confirming, and keeps the list in step with the server. A load starts from onResume on the first
 * resume while visible, from setUserVisibleHint 200 ms after a later return to view, from a local
 * "setMyGoal1" broadcast, or when the first-run tour ends. callMyMantraApi runs the tour in place
 * of a load until the tour has been finished once. Each successful load swaps in a new list and a
 * new adapter. A removal changes local state only after the server call succeeds: it drops the
 * row, deletes any downloaded file, updates the empty message and logs an analytics event.
 */
package cyvora.com.diya.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.MyAddedMantraAdapter;
import cyvora.com.diya.Models.MyAddedMantra;
import cyvora.com.diya.Models.MyGoals.MyMyntraAdded;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ConnectionDetector;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.diya.Utils.Util;

public class MyMantrasFragment extends Fragment implements MyAddedMantraAdapter.ClickListener {
    /**
     * Replaced by a new list on each successful load, so a clear() always empties the list that
     * the latest adapter shows.
     */
    private ArrayList<MyMyntraAdded> addedMantraArrayList;
    private RecyclerView rvAddedMantra;
    private MyAddedMantraAdapter myAddedMantraAdapter;
    View view;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ArrayList<MyAddedMantra.Week> weekArrayList;
    private TextView tvPopUp;
    /**
     * Appended to the app's external music directory, with the mantra id as the file name.
     */
    private static final String MANTRA_DIRECTORY = "/Diya/mantraData";
    /**
     * False until the first onResume, so before that setUserVisibleHint loads nothing and onResume
     * decides; from then on setUserVisibleHint does the reloads.
     */
    private boolean isVisible = false;
    LinearLayout layout;
    /**
     * Read once per view creation and passed to every load.
     */
    String oauthTokan;

    public MyMantrasFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_mantras, container, false);
        // Kept for removeMantra, which logs to it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        addedMantraArrayList = new ArrayList<>();
        rvAddedMantra = view.findViewById(R.id.rv_myGoal_problem);
        layout = view.findViewById(R.id.llDummyMyGoal);
        rvAddedMantra.setHasFixedSize(true);
        // No adapter is set here; the list has none until the first successful load, so code
        // outside the adapter's callbacks checks myAddedMantraAdapter for null.
        rvAddedMantra.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        tvPopUp = view.findViewById(R.id.tvPopup);
        weekArrayList = new ArrayList<>();

        // Assign created authToken to local variable
        oauthTokan = new TinyDB(getActivity()).getString("oauth_token");

        // Registered on every view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener,
                new IntentFilter("setMyGoal1"));
        return view;
    }

    private void callMyMantraApi(String oauthTokan) {
        // Until the tour has been finished once, it is shown in place of the load; its finish loads.
        if (new IntroPrefrence(getActivity()).getString(IntroPrefrence.showcaseMyMantra).equals(IntroPrefrence.defaultString)) {
            showCaseView();
            return;
        }
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterfacePop() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // A null body or a missing or non-array "data" key throws here, and the catch
                    // leaves the field and the adapter as they were.
                    JSONObject obj = new JSONObject(response.body().toString());
                    Log.e("obj", obj.toString());
                    String allMyMantra = obj.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    // A new list object, so the one held by the previous adapter is no longer
                    // touched.
                    addedMantraArrayList = gson.fromJson(allMyMantra, new TypeToken<ArrayList<MyMyntraAdded>>() {
                    }.getType());
                    // removeItem and the reload paths act on this newest adapter and list.
                    myAddedMantraAdapter = new MyAddedMantraAdapter(getContext(), addedMantraArrayList, MyMantrasFragment.this);
                    rvAddedMantra.setAdapter(myAddedMantraAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).get_my_category_and_goal_problems(oauthTokan), tvPopUp);
    }

    @Override
    public void onClick(MyMyntraAdded item) {
        // The id, name and image path travel to the calendar screen as arguments.
        String mantraUrl = item.getImage_file_path();
        String mantraName = item.getName();
        int mantraId = item.getId();
        CalenderMantraFragment fragment = new CalenderMantraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mantraId", mantraId);
        bundle.putString("subCategoryNameMyAddedMantra", mantraName);
        bundle.putString("subCategoryImageUrlMyAddedMantra", mantraUrl);
        fragment.setArguments(bundle);
        // The new screen is added over this one, not in place of it, and put on the back stack so
        // Back returns here; this throws if the fragment is detached.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().
                add(R.id.frameContainer, fragment).addToBackStack(null).commit();
    }

    @Override
    public void removeItem(final int position) {
        // Reached only from an adapter callback, so the adapter and list exist.
        final int mantraIdRemove = addedMantraArrayList.get(position).getId();


        // For id 42 this is the music directory followed by /Diya/mantraData/42.
        final File checkFile = new File(Objects.requireNonNull(getContext()).getExternalFilesDir(
                Environment.DIRECTORY_MUSIC) + MANTRA_DIRECTORY + "/" + mantraIdRemove);
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires requestFeature before setContentView, which is why it comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_mantra);

        dialog.setCancelable(true);
        dialog.show();
        TextView message = dialog.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.remove));
        View mBtnOk = dialog.findViewById(R.id.yes);
        View mBtnCancel = dialog.findViewById(R.id.no);


        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Uses the interface without the popup view; if the request fails, the row and
                // file stay.
                new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
                    @Override
                    public void OnSuccess(Response<JsonObject> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Removes by the position captured when the dialog opened.
                            addedMantraArrayList.remove(position);
                            myAddedMantraAdapter.notifyDataSetChanged();
                            // The file exists only if the mantra's audio was saved to the path
                            // built above.
                            if (checkFile.exists()) {
                                checkFile.delete();
                            }
                            // The empty-list message appears once the last mantra is gone.
                            if (addedMantraArrayList.size() == 0) {
                                tvPopUp.setVisibility(View.VISIBLE);
                            } else {
                                tvPopUp.setVisibility(View.GONE);
                            }

                            // Logged only after the server has confirmed the removal.
                            removeMantra(mantraIdRemove);

                            // Show SuccessMessage
                            String message = jsonObject.getString("message");
                            Util.showInfo(getContext(), message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, ServiceGenerator.CreateAPi(getContext()).remove_mantra(mantraIdRemove));

            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Logs a "remove_mantra" analytics event with the user's name, id, a timestamp and the mantra
     * id.
     */
    private void removeMantra(int currentMantraId) {
        TinyDB tinyDB = new TinyDB(getContext());
        String username = tinyDB.getString("userName");
        // A missing or non-numeric stored id throws NumberFormatException; called from the removal
        // success handler, its catch absorbs it, so the success message is then not shown.
        int userIdInt = Integer.parseInt(new TinyDB(getContext()).getString("user_id"));
        Calendar c = Calendar.getInstance();
        String strDateFormat = "EEE, d MMM yyyy HH:mm:ss Z";
        // No locale is given, so day and month names follow the device's default locale; the
        // pattern gives weekday, day, month, year, 24-hour time and zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        String time = sdf.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", username);
        bundle.putInt("user_id", userIdInt);
        bundle.putString("eventMessage", "The Mantra Removed ");
        bundle.putString("time", time);
        bundle.putInt("mantra_id", currentMantraId);
        mFirebaseAnalytics.logEvent("remove_mantra", bundle);
    }

    private void showCaseView() {
        // The placeholder row is shown so the first target has a view to point at.
        layout.setVisibility(View.VISIBLE);
        // Two steps in order: the placeholder row, then the remove icon; both are non-cancelable,
        // so the sequence ends only by finishing.
        new TapTargetSequence(getActivity()).targets(
                TapTarget.forView(view.findViewById(R.id.llDummyMyGoal), "", getResources().getString(R.string.showcase_mygoal))
                        .descriptionTextColor(R.color.white_case)               // Specify the color of the description text
                        .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white_case)   // Specify a color for the target circle
                        .titleTextSize(16)                  // Specify the size (in sp) of the title text
                        .descriptionTextSize(16)
                        .targetRadius(160)
                        .descriptionTypeface(Typeface.DEFAULT_BOLD)// Specify the typeface of the description text
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(true)
                        .cancelable(false)
                ,
                TapTarget.forView(view.findViewById(R.id.iv_remove_mantra), "", getResources().getString(R.string.showcase_mygoal_remove))
                        // All options below are optional

                        .descriptionTextColor(R.color.white_case)               // Specify the color of the description text
                        .outerCircleColor(R.color.colorPrimaryDark)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.85f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white_case)   // Specify a color for the target circle
                        .titleTextSize(16)                  // Specify the size (in sp) of the title text
                        .descriptionTextSize(16)
                        .targetRadius(30)
                        .descriptionTypeface(Typeface.DEFAULT_BOLD)// Specify the typeface of the description text
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(true)
                        .cancelable(false)
        )

                .listener(new TapTargetSequence.Listener() {

                    // This listener will tell us when interesting(tm) events happen in regards
                    // to the sequence
                    @Override
                    public void onSequenceFinish() {
                        // Hides the placeholder again before real rows load.
                        layout.setVisibility(View.GONE);
                        // Stored even when offline, so the next load skips the tour and goes
                        // straight to the server.
                        new IntroPrefrence(getActivity()).putString("showcaseMyMantra", "showcaseMyMantra");
                        if (ConnectionDetector.isConnectedToInternet(getContext())) {
                            addedMantraArrayList.clear();
                            // callMyMantraApi re-reads the tour flag here before it loads.
                            callMyMantraApi(oauthTokan);
                        }
                    }

                    // Per-step events need no action.
                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    // Cancelling leaves the placeholder shown and loads nothing.
                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: in a pager where this page is off-screen at first resume, the hint is false and
        // nothing loads; isVisible still becomes true, and swiping to the page later loads via
        // setUserVisibleHint.
        if (getUserVisibleHint() && !isVisible && getContext() != null) {
            // we check that the fragment is becoming visible
            if (ConnectionDetector.isConnectedToInternet(getContext())) {
                addedMantraArrayList.clear();
                callMyMantraApi(oauthTokan);
            }

        }
        // Set whether or not a load started, so later loads come only through setUserVisibleHint.
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible) {
            // With no arguments the Handler uses the looper of the calling thread, where the
            // runnable runs 200 ms later.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // Nothing loads if the fragment has been detached by then.
                            if (getContext() != null && ConnectionDetector.isConnectedToInternet(getContext())) {
                                // This is the adapter's own list object, so notifying shows it
                                // empty.
                                addedMantraArrayList.clear();
                                // The shown rows go with the list, so none is left to tap
                                // while the reload is pending or after it fails.
                                if (myAddedMantraAdapter != null) myAddedMantraAdapter.notifyDataSetChanged();
                                callMyMantraApi(oauthTokan);
                            }
                        }
                    },
                    200);

        }
    }

    /**
     * Unregister the broadcast receiver to avoid a memory leak
     */
    @Override
    public void onDestroyView() {
        // Unregistered before super so that each view creation keeps a single registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listener);
        super.onDestroyView();
    }

    /**
     * Lets another screen ask this list to reload by broadcasting "setMyGoal1".
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("setMyGoal1")) {
                if (ConnectionDetector.isConnectedToInternet(getContext())) {
                    // Offline, the broadcast changes nothing and the current rows stay.
                    addedMantraArrayList.clear();
                    if (myAddedMantraAdapter != null) myAddedMantraAdapter.notifyDataSetChanged();
                    callMyMantraApi(oauthTokan);
                }
            }
        }
    };
}

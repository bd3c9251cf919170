package cyvora.com.diya.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.MyBadgesFragmentAdapter;
import cyvora.com.diya.Models.MyBadges;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ConnectionDetector;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;

/**
 * Shows the user's badges in a two-column grid, loading them when the page first resumes while
 * visible and again each time it becomes visible later.
 */
public class MyBadgesFragment extends Fragment {
    View view;
    private RecyclerView rvMyBadges;
    private ArrayList<MyBadges> myBadgesArrayList;
    private LinearLayout llCaseview,llDummyMyBadinner;
    private MyBadgesFragmentAdapter myBadgesFragmentAdapter;
    private TextView tvPopup;
    /**
     * Stays false until the first onResume. Until then setUserVisibleHint must not load, because
     * the list and adapter are only created in onCreateView.
     */
    private boolean isVisible = false;
    public MyBadgesFragment() {
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_badges, container, false);
        llCaseview = view.findViewById(R.id.llDummyMyBadges);
        llDummyMyBadinner = view.findViewById(R.id.llDummyMyBadinner);
        rvMyBadges = view.findViewById(R.id.rvMyBadges);
        tvPopup=view.findViewById(R.id.tvPopup);
        myBadgesArrayList = new ArrayList<>();
        rvMyBadges.setHasFixedSize(true);
        rvMyBadges.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter shares myBadgesArrayList, and each badges response replaces its contents.
        myBadgesFragmentAdapter = new MyBadgesFragmentAdapter(getContext(), myBadgesArrayList);
        rvMyBadges.setAdapter(myBadgesFragmentAdapter);

        return view;

    }
    private void callBadgesApi() {
        // Until the tour has been finished once, it is shown in place of the load; its finish loads.
        if (new IntroPrefrence(getActivity()).getString(IntroPrefrence.showcaseMyBadges).equals(IntroPrefrence.defaultString)) {
            showCaseView();
            return;
        }
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterfacePop() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    Gson gson = new Gson();
                    // If "data" is absent or not an array, this throws and is caught below, so the
                    // list stays as it was.
                    ArrayList<MyBadges> myBadges = gson.fromJson(new JSONObject(response.body().toString()).getJSONArray("data").toString(), new TypeToken<ArrayList<MyBadges>>() {
                    }.getType());
                    // Replaces rather than appends, so two responses in flight still show each
                    // badge once.
                    myBadgesArrayList.clear();
                    myBadgesArrayList.addAll(myBadges);
                    Log.e("bagelist", "" + myBadgesArrayList.size());
                    myBadgesFragmentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getActivity()).get_my_badges(),tvPopup);
    }

    private void showCaseView() {
        llCaseview.setVisibility(View.VISIBLE);
        TapTargetView.showFor(getActivity(),
                TapTarget.forView(view.findViewById(R.id.llDummyMyBadinner), "", getResources().getString(R.string.showcase_mybadges))

                        // All options below are optional
                        .descriptionTextColor(R.color.white_case)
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
                        .cancelable(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        // Records the intro as done before hiding the overlay and loading the
                        // badges. The target is not cancelable, so a click is the only way past
                        // it.
                        new IntroPrefrence(getActivity()).putString("showcaseMyBadges", "showcaseMyBadges");
                        llCaseview.setVisibility(View.GONE);
                        callBadgesApi();
                    }

                });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume, and only if the page is already the visible one and
        // attached.
        if (getUserVisibleHint() && !isVisible && getContext()!=null) {
            // we check that the fragment is becoming visible
            if (ConnectionDetector.isConnectedToInternet(getContext())){
                myBadgesArrayList.clear();
                callBadgesApi();
            }

        }
        // Set even when nothing was loaded, so later visibility changes go through
        // setUserVisibleHint.
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible) {
            // The runnable runs 200 ms later on the looper of the thread that called this method,
            // and loads nothing if the fragment has been detached by then.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (getContext() != null && ConnectionDetector.isConnectedToInternet(getContext())){
                                myBadgesArrayList.clear();
                                // The shown badges go with the list, while the reload is pending
                                // or after it fails.
                                myBadgesFragmentAdapter.notifyDataSetChanged();
                                callBadgesApi();
                            }
                        }
                    },
                    200);

        }
    }
}

/*
 * Dashboard page that greets the user and offers a search box whose suggestions are categories and
 * mantras loaded from the server. categoryApi runs on the first resume while the page is visible,
 * and again each time a pager marks the page visible after that. Until the tour has been finished,
 * the two-step tap-target tour is shown instead, and its finish triggers the load. Choosing a
 * suggestion adds SubCategoryFragment or AddMantraFragment over frameContainer, with the details
 * passed in a Bundle, and the category link adds CategoryFragment. The account fields read in
 * onCreateView are the parameters of the suggestion request.
 */
package cyvora.com.diya.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.AutoSearchCategoryAdapter;
import cyvora.com.diya.Models.Category;
import cyvora.com.diya.Models.Mantradetails;
import cyvora.com.diya.Models.Reminder;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ConnectionDetector;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView tvUsername, tvSearchByCategory;
    View view;
    AutoCompleteTextView autoSearch;
    ArrayList<Category> suggestionList;
    ArrayList<Reminder> reminderArrayList;
    /**
     * Fades the tapped view from fully opaque to 10% opacity. A single instance is reused for
     * every click.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
    private String deviceType;
    private String oauthToken;
    AutoSearchCategoryAdapter autoSearchCategoryAdapter;
    private String email;
    private String fcmToken;
    private String fbId;
    /**
     * Stays false until the first onResume. onResume loads only while it is false, and
     * setUserVisibleHint loads only once it is true, so the two triggers never both fire for the
     * same showing.
     */
    private boolean isVisible = false;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * initView must run first so tvUsername is bound before the stored name is set on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        initView();
        TinyDB tinyDB = new TinyDB(getContext());
        deviceType = "android";
        suggestionList = new ArrayList<>();
        reminderArrayList = new ArrayList<>();
        email = tinyDB.getString("email");
        fcmToken = tinyDB.getString("notificationToken");
        fbId = tinyDB.getString("fbId");
        oauthToken = tinyDB.getString("oauth_token");
        tvUsername.setText(tinyDB.getString("userName"));
        return view;
    }

    /**
     * The category link and the suggestion list both report back to this fragment.
     */
    private void initView() {
        tvUsername = view.findViewById(R.id.tv_userNameDashbord);
        tvSearchByCategory = view.findViewById(R.id.tv_search_by_category);
        autoSearch = view.findViewById(R.id.auto_search);
        tvSearchByCategory.setOnClickListener(this);
        autoSearch.setOnItemClickListener(this);
    }

    /**
     * Loads the search suggestions and installs the adapter; each load replaces the previous list. A
     * missing field in any entry throws JSONException, and the catch then skips the adapter setup.
     * Nothing from that response is offered, though entries parsed before the failure stay in
     * suggestionList.
     */
    private void categoryApi() {
        // Until the tour has been finished once, it is shown in place of the load; its finish loads.
        if (new IntroPrefrence(getActivity()).getString(IntroPrefrence.showcaseMain).equals(IntroPrefrence.defaultString)) {
            showCaseView();
            return;
        }
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The Gson JsonObject is serialized back to text so org.json can parse it.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray data = jsonObject.getJSONArray("data");
                    // Cleared before the loop so that a repeated load does not duplicate
                    // suggestions.
                    suggestionList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataJsonObject = data.getJSONObject(i);
                        int id = dataJsonObject.getInt("id");
                        String name = dataJsonObject.getString("name");
                        String imagePath = dataJsonObject.getString("image_path");
                        String type = dataJsonObject.getString("type");
                        Category category = new Category();
                        category.setId(id);
                        category.setmCategoryName(name);
                        category.setmCategoryImageUrl(imagePath);
                        category.setType(type);
                        // mantra_details is read only for the mantra type; other types leave it
                        // unset, and onItemClick reads it only for mantras.
                        if (type.equalsIgnoreCase("mantra")) {
                            JSONObject mantraDetails = dataJsonObject.getJSONObject("mantra_details");
                            int mantraId = mantraDetails.getInt("id");
                            String mantraImagePath = mantraDetails.getString("image_file_path");
                            String mantraDescription = mantraDetails.getString("description");
                            String mantraName = mantraDetails.getString("name");
                            Mantradetails mantradetails = new Mantradetails();
                            mantradetails.setId(mantraId);
                            mantradetails.setName(mantraName);
                            mantradetails.setDescription(mantraDescription);
                            mantradetails.setImage_file_path(mantraImagePath);
                            category.setMantradetails(mantradetails);
                        }
                        suggestionList.add(category);
                    }
                    autoSearchCategoryAdapter = new AutoSearchCategoryAdapter(getContext(), suggestionList);
                    // A threshold of 1 shows suggestions from the first typed character.
                    autoSearch.setThreshold(1);
                    autoSearch.setAdapter(autoSearchCategoryAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).get_category_goal_problems(fbId, email, fcmToken, deviceType));

    }

    //Show app showcaseview screen
    private void showCaseView() {

        // The tour has two targets shown in order, the search box and then the category link.
        // cancelable(false) keeps a tap outside a target from cancelling it, so the sequence has
        // to be stepped through to onSequenceFinish.
        TapTargetSequence mTapTargetSequence = new TapTargetSequence(getActivity()).targets(

                TapTarget.forView(view.findViewById(R.id.auto_search),
                        "",
                        getResources().getString(R.string.auto_search))
                        .outerCircleColor(R.color.colorPrimaryDark)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(16)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(16)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .descriptionTypeface(Typeface.DEFAULT_BOLD)
                        .dimColor(R.color.colorAccent)
                        .drawShadow(true)
                        .tintTarget(true)
                        .transparentTarget(true)
                        .targetRadius(60)
                        .cancelable(false),

                TapTarget.forView(view.findViewById(R.id.tv_search_by_category),
                        "",
                        getResources().getString(R.string.category_showcase))
                        .outerCircleColor(R.color.colorPrimaryDark)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(16)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(16)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .descriptionTypeface(Typeface.DEFAULT_BOLD)
                        .dimColor(R.color.colorAccent)
                        .drawShadow(true)
                        .tintTarget(true)
                        .transparentTarget(true)
                        .targetRadius(60)
                        .cancelable(false));

        mTapTargetSequence.listener(new TapTargetSequence.Listener() {
            // Reports when the showcase sequence finishes, advances or is cancelled
            @Override
            public void onSequenceFinish() {
                IntroPrefrence introPrefrence = new IntroPrefrence(getActivity());
                // Records the tour as finished, then loads suggestions only when online. Offline,
                // no load happens until the next resume or visibility trigger.
                introPrefrence.putString("showcaseMain", "showcaseMain");
                if (ConnectionDetector.isConnectedToInternet(getContext())) {
                    categoryApi();
                }
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
            }
        });
        mTapTargetSequence.start();

    }


    @Override
    public void onClick(View v) {
        // Only the category link is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_search_by_category:
                v.startAnimation(buttonClick);
                // add (not replace) with addToBackStack keeps this dashboard underneath, so Back
                // removes CategoryFragment and shows it again.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, new CategoryFragment()).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds Category objects, so the item at the tapped position is cast back to
        // Category.
        Category selectedItem = (Category) parent.getItemAtPosition(position);
        String type = selectedItem.getType();
        // A type other than category or mantra opens nothing, but the search text is still cleared
        // below.
        if (type.equalsIgnoreCase("category")) {
            String categoryName = selectedItem.getmCategoryName();
            String categoryImageUrl = selectedItem.getmCategoryImageUrl();
            int categoryId = selectedItem.getId();
            SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", categoryName);
            bundle.putString("categoryImageUrl", categoryImageUrl);
            bundle.putInt("categoryId", categoryId);
            subCategoryFragment.setArguments(bundle);
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, subCategoryFragment).addToBackStack(null).commit();
        } else if (type.equalsIgnoreCase("mantra")) {
            Mantradetails mantradetails = selectedItem.getMantradetails();
            String image_file_path = mantradetails.getImage_file_path();
            String mantraName = mantradetails.getName();
            String mantraDescription = mantradetails.getDescription();
            int mantraId = mantradetails.getId();
            AddMantraFragment addMantraFragment = new AddMantraFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mantraName", mantraName);
            bundle.putString("mantraImageUrl", image_file_path);
            bundle.putString("mantraDescription", mantraDescription);
            bundle.putInt("mantraId", mantraId);
            addMantraFragment.setArguments(bundle);
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, addMantraFragment).addToBackStack(null).commit();
        }
        // Clearing the box after the choice closes the dropdown and leaves the field empty when
        // the user returns.
        autoSearch.setText("");
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            tvUsername.setText(new TinyDB(getContext()).getString("userName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: on the first resume isVisible is false, so a visible, attached and online page
        // loads once. Every later resume finds isVisible true and skips the load, leaving it to
        // setUserVisibleHint.
        if (this.getUserVisibleHint()) {
            if (!isVisible) {
                if (getContext() != null) {
                    if (ConnectionDetector.isConnectedToInternet(getContext())) {
                        categoryApi();
                    }
                }
            }
        }
        // Set even when no load happened, for instance when offline, so this path does not retry
        // on later resumes.
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A call made before the first resume is ignored, because onResume does that load itself.
        // After that, each time the page becomes visible it reloads.
        if (isVisibleToUser && isVisible) {
            // The 200 ms delay defers the load to a later pass of the current thread's message
            // queue rather than running inside the visibility callback.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Nothing loads if the fragment has been detached by then.
                    if (getContext() != null && ConnectionDetector.isConnectedToInternet(getContext())) {
                        categoryApi();
                    }

                }
            }, 200);
        }
    }
}

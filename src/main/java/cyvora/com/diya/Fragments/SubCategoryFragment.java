/*
 * Shows the mantras of one category. The arguments supply the header name and image and the
 * category id for get_mantra. The response is parsed into SubCategory items and appended to the
 * list the adapter was built with. Tapping a row opens AddMantraFragment on top of this one,
 * passing that mantra's name, image, description and id.
 */
package cyvora.com.diya.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import cyvora.com.diya.Adapter.SubCategoryAdapter;
import cyvora.com.diya.Models.SubCategory;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;

/**
 * Implements the adapter's callback so that a tapped row reports its SubCategory to onClick.
 */
public class SubCategoryFragment extends Fragment implements SubCategoryAdapter.CallBack {
    private TextView tvSubCategoryName;
    private ImageView ivSubCategoryImage, ivBackSubCategory;
    /**
     * The adapter is given this same instance before the response arrives, and OnSuccess then
     * fills it, so the reference must never be replaced.
     */
    private ArrayList<SubCategory> subCategoryArrayList;
    private RecyclerView rvSubCategory;
    private SubCategoryAdapter subCategoryAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is set; it hides any soft keyboard still open from
        // the previous screen.
        InputMethodManager inputManager = (InputMethodManager)
                Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(Objects.requireNonNull(getView()).getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category, container, false);
        tvSubCategoryName = view.findViewById(R.id.tvCategoryNameSubScreen);
        ivSubCategoryImage = view.findViewById(R.id.ivCategorySubScreen);
        ivBackSubCategory = view.findViewById(R.id.iv_back_subScreen);
        rvSubCategory = view.findViewById(R.id.rvSubCategory);
        subCategoryArrayList = new ArrayList<>();

        String catName = getArguments().getString("categoryName");
        String catImageUrl = getArguments().getString("categoryImageUrl");
        // Absent keys give null strings and an id of 0.
        int catId = getArguments().getInt("categoryId");

        tvSubCategoryName.setText(catName);
        Picasso.get().load(catImageUrl).transform(new CircleTransform()).error(R.drawable.app).into(ivSubCategoryImage);

        Call<JsonObject> call = ServiceGenerator.CreateAPi(getContext())
                .get_mantra(catId);
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // setHasFixedSize only tells RecyclerView that item changes do not resize the
                    // list itself. The layout manager is set first, so rows parsed before a bad
                    // one still show.
                    rvSubCategory.setHasFixedSize(true);
                    rvSubCategory.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Every entry needs id, category_id, name, image_file_path and description; a
                    // missing key throws, which stops the loop but leaves the entries already
                    // parsed in the list.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject mantraObject = dataArray.getJSONObject(i);
                        int mantraId = mantraObject.getInt("id");
                        int categoryId = mantraObject.getInt("category_id");
                        String mantraName = mantraObject.getString("name");
                        String mantraImagePath = mantraObject.getString("image_file_path");
                        String mantraDescription = mantraObject.getString("description");

                        SubCategory subCategory = new SubCategory();
                        subCategory.setMantraId(mantraId);
                        subCategory.setMantraName(mantraName);
                        subCategory.setMantraImage(mantraImagePath);
                        subCategory.setCategoryId(categoryId);
                        subCategory.setMantraDescription(mantraDescription);

                        subCategoryArrayList.add(subCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, call);
        // Built right after the request starts, usually while the list is still empty.
        subCategoryAdapter = new SubCategoryAdapter(getContext(), subCategoryArrayList, SubCategoryFragment.this);
        rvSubCategory.setAdapter(subCategoryAdapter);

        ivBackSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment at once and returns to the previous screen.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate();
            }
        });
        return view;
    }

    @Override
    public void onClick(SubCategory subCategory) {
        String mantraImage = subCategory.getMantraImage();
        String mantraName = subCategory.getMantraName();
        String description = subCategory.getMantraDescription();
        int mantraId = subCategory.getMantraId();

        AddMantraFragment addMantraFragment = new AddMantraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mantraName", mantraName);
        bundle.putString("mantraImageUrl", mantraImage);
        bundle.putString("mantraDescription", description);
        bundle.putInt("mantraId", mantraId);

        addMantraFragment.setArguments(bundle);
        // add, not replace, keeps this fragment under the new one, and addToBackStack(null) lets
        // Back remove AddMantraFragment and show this list again.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .add(R.id.frameContainer, addMantraFragment)
                .addToBackStack(null)
                .commit();
    }
}

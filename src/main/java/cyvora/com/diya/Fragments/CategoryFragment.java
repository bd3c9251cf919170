/*
 * Shows a vertical list of categories fetched from the server and opens a sub-category screen when
 * one is tapped. onCreateView binds the views and an empty list, reads the stored user values,
 * starts the request and attaches the adapter over that list. The request callback fills the list
 * with the entries whose type is "category". The menu icon adds a drawer over the shared frame
 * container, the back icon pops the back stack, and a tapped category is passed to the next screen
 * as bundle arguments.
 */
package cyvora.com.diya.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Adapter.CategoryAdapter;
import cyvora.com.diya.Models.Category;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class CategoryFragment extends Fragment implements CategoryAdapter.ClickListener {

    RecyclerView rvCategoryList;
    ArrayList<Category> categoryArrayList;
    CategoryAdapter categoryAdapter;
    ImageView ivCatMenu, ivCatBack;
    View view;

    /**
     * Request parameters: deviceType is fixed to "android", and the rest are read from TinyDB
     * under the keys "email", "notificationToken", "oauth_token" and "fbId".
     */
    String deviceType, email, fcmToken, oauth_token, fbId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_category, container, false);

        // Must run before the request and the adapter setup, since both use the RecyclerView and
        // the list it creates here.
        initView();

        TinyDB tinyDB = new TinyDB(getContext());
        deviceType = "android";
        email = tinyDB.getString("email");
        fcmToken = tinyDB.getString("notificationToken");
        oauth_token = tinyDB.getString("oauth_token");
        fbId = tinyDB.getString("fbId");

        //APiCall for Categories
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            // Parses the body as JSON and walks its "data" array. Each element needs "id", "name",
            // "image_path" and "type". A missing or mistyped key throws, and the catch below
            // prints and swallows the error, which ends the loop at that element.
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // Fixed size means changes to the items do not make the RecyclerView measure
                    // itself again. The layout manager is set first, so the entries parsed before
                    // a bad one still show.
                    rvCategoryList.setHasFixedSize(true);
                    rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    JSONObject jsonObj = new JSONObject(response.body().toString());

                    String imagePath,name,type;
                    int cat_id;
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject catObj = dataArray.getJSONObject(i);
                        cat_id = catObj.getInt("id");
                        name = catObj.getString("name");
                        imagePath = catObj.getString("image_path");
                        type = catObj.getString("type");
                        // The match ignores case, so "Category" or "CATEGORY" is kept too, and
                        // entries of any other type are skipped.
                        if(type.equalsIgnoreCase("category")){
                            Category category = new Category();
                            category.setId(cat_id);
                            category.setmCategoryName(name);
                            category.setmCategoryImageUrl(imagePath);
                            categoryArrayList.add(category);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).get_category_goal_problems(fbId, email, fcmToken, deviceType));
        // The adapter gets the same list object that the callback adds to, and it is created right
        // after the request is started, not inside the callback.
        categoryAdapter = new CategoryAdapter(getContext(), categoryArrayList, this);
        rvCategoryList.setAdapter(categoryAdapter);
        ivCatMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameContainer, new DrawerFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        ivCatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate pops the top transaction at once; with an empty back stack
                // it returns false and nothing changes.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                        .popBackStackImmediate();
            }
        });
        return view;
    }

    private void initView() {
        rvCategoryList = view.findViewById(R.id.rv_category_list);
        ivCatMenu = view.findViewById(R.id.ivCategoryMenu);
        ivCatBack = view.findViewById(R.id.iv_back_catScreen);
        categoryArrayList = new ArrayList<>();
    }

    /**
     * Called by the adapter for a tapped category. The keys "categoryName", "categoryImageUrl" and
     * "categoryId" are the arguments SubCategoryFragment is given.
     */
    @Override
    public void onClick(Category category) {

        String catImage = category.getmCategoryImageUrl();
        String catName = category.getmCategoryName();
        int id = category.getId();
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putString("categoryName", catName);
        args.putString("categoryImageUrl", catImage);
        args.putInt("categoryId", id);
        subCategoryFragment.setArguments(args);
        // Using add rather than replace keeps this fragment underneath, and addToBackStack lets
        // back remove the sub-category screen and show this list again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.frameContainer, subCategoryFragment)
                .addToBackStack(null)
                .commit();
    }
}

/*
 * Shows one mantra whose name, image URL, description and id arrive as fragment arguments, and
 * lets the user add it. The name and description fill text views, and Picasso loads the image with
 * a circle transform, falling back to a bundled drawable on error. Tapping the add view builds a
 * get_user_mantra_count request for the mantra id and hands it to ServiceGenerator. In OnSuccess,
 * if the response's data.status is true, a ReminderFragment carrying the name, image URL and id is
 * stacked on top; otherwise the response message is shown. The back view pops the back stack
 * immediately.
 */
package cyvora.com.diya.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.Util;

public class AddMantraFragment extends Fragment {

    ImageView ivSubCategoryImageMantra,ivBackMantra;
    TextView tvSubCategoryNameMantra,tvAboutMantra,tvAddMantra;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard left open by the previous screen; requireNonNull makes this
        // throw if the fragment has no activity or no view yet.
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Objects.requireNonNull(getView()).getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_mantra, container, false);
        ivSubCategoryImageMantra =view.findViewById(R.id.ivSubCategoryMantra);
        tvSubCategoryNameMantra=view.findViewById(R.id.tvSubCategoryNameMantra);
        ivBackMantra=view.findViewById(R.id.iv_back_addMantra);
        tvAboutMantra=view.findViewById(R.id.tvAboutMantra);
        tvAddMantra=view.findViewById(R.id.tvAddMantra);
        // getArguments() is not null-checked, so the fragment must be created with a Bundle
        // holding these keys; a missing mantraId reads as 0 and is still sent.
        String mantraName=getArguments().getString("mantraName");
        String mantraImageUrl=getArguments().getString("mantraImageUrl");
        String mantraDescription=getArguments().getString("mantraDescription");
        int mantraId=getArguments().getInt("mantraId");

        tvSubCategoryNameMantra.setText(mantraName);
        tvAboutMantra.setText(mantraDescription);
        Picasso.get().load(mantraImageUrl).transform(new CircleTransform()).error(R.drawable.app).into(ivSubCategoryImageMantra);

        ivBackMantra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate();
            }
        });

        tvAddMantra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
                    @Override
                    public void OnSuccess(Response<JsonObject> response) {

                        try{
                            // Re-parses the Gson body with org.json; a null body or a missing
                            // message, data or status key throws into the catch, where it is only
                            // printed and the user sees nothing.
                            JSONObject jsonBody = new JSONObject(response.body().toString());

                            String message = jsonBody.getString("message");
                            JSONObject data = jsonBody.getJSONObject("data");
                            boolean status = data.getBoolean("status");

                            if(status == true){
                                ReminderFragment fragment=new ReminderFragment();
                                Bundle args  = new Bundle();
                                args.putString("mantraName",mantraName);
                                args.putString("mantraImageUrl",mantraImageUrl);
                                args.putInt("mantraId",mantraId);
                                fragment.setArguments(args);
                                // add rather than replace keeps this fragment underneath, and
                                // addToBackStack lets back return to it.
                                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, fragment).addToBackStack(null).commit();
                            }else{
                                Util.showInfo(getContext(),message);

                            }


                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, ServiceGenerator.CreateAPi(getContext()).get_user_mantra_count(mantraId));
            }
        });
        return view;
    }
}

/*
 * Second intro page: inflates its layout and starts the blink animation on the rays image as soon
 * as the view is created.
 */
package cyvora.com.diya.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;

import cyvora.com.diya.R;

public class FragmentIntroSecond extends Fragment {




    /**
     * Assigned and animated in initview.
     */
    ImageView ivRays;

    public FragmentIntroSecond() {
        // Required empty public constructor
    }

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.introscreen_layout_two, container, false);
        initview(view);


        return view;
    }

    private void initview(View view) {
        ivRays = view.findViewById(R.id.ivRays);
        // The animation is loaded through the application context held by the Facebook SDK instead
        // of the fragment's own context.
        Animation blinkAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.blink);
        ivRays.startAnimation(blinkAnimation);




    }


}

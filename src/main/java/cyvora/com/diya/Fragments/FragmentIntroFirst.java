/*
 * First intro page: inflates its layout and starts a ripple animation on each of five ripple
 * containers, then stops all five when its view is destroyed. The ripple views are kept in fields
 * so onDestroyView reaches the same instances that initview started.
 */
package cyvora.com.diya.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.skyfishjy.library.RippleBackground;

import cyvora.com.diya.R;

public class FragmentIntroFirst extends Fragment {
    View view;
    /**
     * Set by initview. onDestroyView calls stopRippleAnimation on each one, so all five must be
     * non-null by then.
     */
    RippleBackground rippleBackground,rippleBackgroundbag,rippleBackgroundhand,rippleBackgroundhandshak,rippleBackgroundcal ;
    ImageView imageViewbag;
    ImageView imageView;

    public FragmentIntroFirst() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        view = inflater.inflate(R.layout.introscreen_layout_one1, container, false);
        initview(view);
        return view;
    }

    /**
     * Each lookup needs its id in introscreen_layout_one1. A missing id gives null, and the
     * following startRippleAnimation call then throws NullPointerException. onDestroyView stops
     * the ripples.
     */
    private void initview(View view) {
        rippleBackground=view.findViewById(R.id.content_lotus);
        imageView=view.findViewById(R.id.ivlotus_top);
        rippleBackground.startRippleAnimation();
        rippleBackgroundbag = view.findViewById(R.id.content_bag);
        imageViewbag=view.findViewById(R.id.ivbag_topleft);
        rippleBackgroundbag.startRippleAnimation();
        rippleBackgroundhand = view.findViewById(R.id.content_hand);
        ImageView imageViewhand=view.findViewById(R.id.ivhands_center);
        rippleBackgroundhand.startRippleAnimation();
        rippleBackgroundhandshak = view.findViewById(R.id.content_handshak);
        ImageView imageViewhandsha=view.findViewById(R.id.ivhandshak_topright);
        rippleBackgroundhandshak.startRippleAnimation();
        rippleBackgroundcal = view.findViewById(R.id.content_calculation);
        ImageView imageViewcal=view.findViewById(R.id.ivcalculate_center);
        rippleBackgroundcal.startRippleAnimation();



    }

    /**
     * Stops each ripple before super tears the view down, so no ripple is left running on the
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        rippleBackground.stopRippleAnimation();
        rippleBackgroundbag.stopRippleAnimation();
        rippleBackgroundhand.stopRippleAnimation();
        rippleBackgroundhandshak.stopRippleAnimation();
        rippleBackgroundcal.stopRippleAnimation();
        super.onDestroyView();
    }
}

/*
 * Hosts a three-page vertical pager and a bottom menu of three rows (search, goal, badges) that
 * tracks which page is shown. Tapping a row or swiping changes the page. Each selection makes its
 * icon fully opaque and its label dark, while the other two icons dim to half opacity with a
 * medium label. A page transformer turns the pager's horizontal slide into vertical movement, and
 * a local broadcast receiver lets other screens force the goal page, after which it relays a
 * follow-up broadcast.
 */
package cyvora.com.diya.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

import cyvora.com.diya.Adapter.ContentFragmentAdapter;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.Views.VerticalViewPager;

public class DashboardFragment extends Fragment {

    private ImageView ivSearchBtm, ivMyGoalBtm, ivBadgesBtm; //for bottom menu icons
    private TextView tvSearchBtm, tvMyGoalBtm, tvBadgesBtm; // for bottom menu icon textviews
    private LinearLayout llSearch, llGoal, llBadges; // for bottom menu linear layouts
    private LinearLayout.LayoutParams layoutParamsFull, layoutParamsHalfTop, layoutParamsHalfBottom;

    private VerticalViewPager viewPager;
    ContentFragmentAdapter contentFragmentAdapter;
    /**
     * One alpha animation, fading from full to 10% opacity, is shared as tap feedback by the three
     * rows and the page-change listener.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
    /**
     * Bottom menu icons bound in initUi; the selected page's icon sits at alpha 1 and the other
     * two at 0.5.
     */
    ImageView ivSearchBottom, ivMyGoalBottom, ivBadgesBottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Must run first, because the icons and rows it binds are used by the initial highlight
        // and by every listener set up below.
        initUi(view);

        // Any "setMyGoal" local broadcast jumps the pager to the goal page and hands it on as
        // "setMyGoal1", so the goal list reloads. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                listener, new IntentFilter("setMyGoal")
        );

        // Built on the activity's fragment manager. Indexes 0, 1 and 2 of its pages are the ones
        // the search, goal and badges rows select below.
        contentFragmentAdapter = new ContentFragmentAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
        //setting layout params for list elements
        layoutParamsFull =
                new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen._50sdp),
                        (int) getResources().getDimension(R.dimen._50sdp));
        layoutParamsHalfTop =
                new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen._50sdp),
                        (int) getResources().getDimension(R.dimen._25sdp));
        layoutParamsHalfBottom =
                new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen._50sdp),
                        (int) getResources().getDimension(R.dimen._25sdp));
        layoutParamsHalfTop.bottomMargin = (int) getResources().getDimension(R.dimen._minus1sdp);
        layoutParamsHalfBottom.topMargin = (int) getResources().getDimension(R.dimen._minus1sdp);

        viewPager = view.findViewById(R.id.vertical_viewpager);
        viewPager.setAdapter(contentFragmentAdapter);
        // Opens on the goal page. The page-change listener is only added further down, so this
        // first selection raises no callback, and the check below sets the icon alphas by hand;
        // the labels keep their layout colors.
        viewPager.setCurrentItem(1);
        if (viewPager.getCurrentItem() == 1) {
            ivSearchBottom.setAlpha(.5f);
            ivMyGoalBottom.setAlpha(1f);
            ivBadgesBottom.setAlpha(.5f);
        }
        // No edge glow at the first or last page.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The first argument, true, asks the pager to draw the pages from last to first.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);

                } else if (position <= 1) { // [-1,1]
                    // Worked example: at position 0.5 the page sits half a width to the right. A
                    // translationX of width * -0.5 pulls it back to x = 0, and a translationY of
                    // 0.5 * height puts it half a height lower, so pages move vertically. At
                    // position 0 the page stays in place.
                    view.setAlpha(1);

                    // Counteract the default slide transition
                    view.setTranslationX(view.getWidth() * -position);

                    //set Y position to swipe in from top
                    float yPosition = position * view.getHeight();
                    view.setTranslationY(yPosition);
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        });
        ImageView ivmenu=view.findViewById(R.id.menu);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap feedback and the highlight are applied here. setCurrentItem(0) also calls
                // onPageSelected below when the page actually changes, which repeats the same
                // highlight and animation.
                v.startAnimation(buttonClick);
                ivSearchBottom.setAlpha(1f);
                ivMyGoalBottom.setAlpha(0.5f);
                ivBadgesBottom.setAlpha(.5f);
                viewPager.setCurrentItem(0);
                tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorDark));
                tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
            }
        });
        llGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                ivSearchBottom.setAlpha(.5f);
                ivMyGoalBottom.setAlpha(1f);
                ivBadgesBottom.setAlpha(.5f);
                // Same pattern as the search row, for the goal page at index 1.
                viewPager.setCurrentItem(1);
                tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorDark));
            }
        });
        llBadges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                ivSearchBottom.setAlpha(.5f);
                ivMyGoalBottom.setAlpha(.5f);
                ivBadgesBottom.setAlpha(1f);
                // Same pattern again, for the badges page at index 2.
                viewPager.setCurrentItem(2);
                tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorDark));
                tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
            }
        });

        ivmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the drawer over the shared frame container and puts it on the back stack,
                // so back closes it.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameContainer, new DrawerFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Fires for swipes and for setCurrentItem calls that change the page, which keeps the
        // bottom menu in step with the pager either way.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case gives the selected row the tap animation, alpha 1 and the dark label,
                // and gives the other two alpha 0.5 and the medium label. Positions above 2 change
                // nothing.
                switch (position) {
                    case 0:
                        llSearch.startAnimation(buttonClick);
                        ivSearchBottom.setAlpha(1f);
                        ivMyGoalBottom.setAlpha(0.5f);
                        ivBadgesBottom.setAlpha(.5f);
                        tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorDark));
                        tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                        tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                        break;
                    case 1:
                        llGoal.startAnimation(buttonClick);
                        ivSearchBottom.setAlpha(.5f);
                        ivMyGoalBottom.setAlpha(1f);
                        ivBadgesBottom.setAlpha(.5f);
                        tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                        tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                        tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorDark));
                        break;
                    case 2:
                        llBadges.startAnimation(buttonClick);
                        ivSearchBottom.setAlpha(.5f);
                        ivMyGoalBottom.setAlpha(.5f);
                        ivBadgesBottom.setAlpha(1f);
                        tvBadgesBtm.setTextColor(getResources().getColor(R.color.textColorDark));
                        tvSearchBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                        tvMyGoalBtm.setTextColor(getResources().getColor(R.color.textColorMedium));
                    default:
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    private void initUi(View view) {
        /*Giving initializations to search, Mygoal and Badges icons and texts*/
        ivSearchBottom = view.findViewById(R.id.ivSearchBottom);
        ivMyGoalBottom = view.findViewById(R.id.ivMyGoalBottom);
        ivBadgesBottom = view.findViewById(R.id.ivBadgesBottom);
        tvSearchBtm = view.findViewById(R.id.tvSearchBottom);
        tvMyGoalBtm = view.findViewById(R.id.tvMyGoalBottom);
        tvBadgesBtm = view.findViewById(R.id.tvBadgesBottom);
        llSearch = view.findViewById(R.id.llSearch);
        llGoal = view.findViewById(R.id.llMyGoal);
        llBadges = view.findViewById(R.id.ll_Badges);
    }

    /**
     * The filter matches only "setMyGoal", so the action check holds for every intent delivered
     * here. The follow-up is sent under the different action "setMyGoal1", so this receiver never
     * gets its own broadcast back.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("setMyGoal")) {
                viewPager.setCurrentItem(1);
                fireBroadcast();
            }
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the local broadcast manager stops
        // holding this fragment's receiver once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listener);
        super.onDestroy();
    }

    private void fireBroadcast() {
        // LocalBroadcastManager delivers only inside this app's process, and only to receivers
        // registered for "setMyGoal1".
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("setMyGoal1")
        );
    }
}

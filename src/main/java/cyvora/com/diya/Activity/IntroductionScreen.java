/*
 * Runs a five-page onboarding pager with a row of position dots and Next, Back and continue
 * buttons. The adapter serves five fragment instances that are created once, when the adapter is
 * built. The page-change listener redraws the dots and sets which buttons are visible for the
 * selected page, while nextClick and backClick move the pager one page at a time. The continue
 * button records in IntroPrefrence that the intro was shown, opens DashboardScreen and closes this
 * activity.
 */
package cyvora.com.diya.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cyvora.com.diya.Fragments.FragmentIntroFirst;
import cyvora.com.diya.Fragments.FragmentIntroFive;
import cyvora.com.diya.Fragments.FragmentIntroFour;
import cyvora.com.diya.Fragments.FragmentIntroSecond;
import cyvora.com.diya.Fragments.FragmentIntroThird;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.IntroPrefrence;

public class IntroductionScreen extends AppCompatActivity implements View.OnClickListener {

    private IntroductionScreen introductionScreen;
    private ViewPager viewPagerIntro;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] screens;
    private TextView textViewNext, textViewDone, textViewBack, textViewSkip;

    FragmentIntroFirst fragmentIntroFirst;
    FragmentIntroSecond fragmentIntroSecond;
    FragmentIntroThird fragmentIntroThird;
    FragmentIntroFour fragmentIntroFour;
    FragmentIntroFive fragmentIntroFive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_screen);
        introductionScreen = this;
        // Only the length is used: addBottomDots creates one dot per entry, one for each page.
        screens = new int[MyViewPagerAdapter.NUM_PAGES];
        // initUi must run before addListner, which uses the button views it finds.
        initUi();
        addListner();
    }


    private void addListner() {
        textViewNext.setOnClickListener(this);
        textViewDone.setOnClickListener(this);
        textViewBack.setOnClickListener(this);
    }

    private void initUi() {

        viewPagerIntro = findViewById(R.id.intro_view_pager);
        textViewNext = findViewById(R.id.tv_next_intro_screen);
        textViewDone = findViewById(R.id.tv_continue_intro_screen);
        textViewBack = findViewById(R.id.tv_back_intro_screen);
        dotsLayout = findViewById(R.id.layoutDots);

        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPagerIntro.setAdapter(myViewPagerAdapter);
        viewPagerIntro.addOnPageChangeListener(viewPagerPageChangeListener);
        // onPageSelected is not called for the starting page, so the first dots are drawn here;
        // the initial button visibility comes from the layout.
        addBottomDots(0);
    }

    private void addBottomDots(int currentPage) {

        // Sized by the adapter's count while the loop below runs over screens.length; both equal
        // NUM_PAGES, so they match.
        dots = new TextView[myViewPagerAdapter.getCount()];

        // Both color arrays are indexed by page number, so each needs at least NUM_PAGES entries.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        // Old dots are removed first, so each call rebuilds one dot per page instead of appending
        // more.
        dotsLayout.removeAllViews();

        for (int i = 0; i < screens.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot takes the inactive color for the current page, then the current dot is
            // recolored. On page 2, all five dots get colorsInactive[2] and dot 2 gets
            // colorsActive[2].
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i){
        // Offset from the current page, with no bounds check: on page 1, getItem(+1) returns 2.
        return viewPagerIntro.getCurrentItem() + i;
    }

    private void launchHomeScreen() {
        IntroPrefrence prefManager = new IntroPrefrence(introductionScreen);
        // Stores the value "introduction" under the key "introduction" before leaving.
        prefManager.putString("introduction", "introduction");
        startActivity(new Intent(this, DashboardScreen.class));
        // finish removes this screen from the back stack, so Back from the dashboard does not
        // return to it.
        finish();
    }

    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private static final int NUM_PAGES = 5;

        /**
         * This is an inner class, so building it assigns the activity's five fragment fields, and
         * getItem returns those same instances.
         */
        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentIntroFirst = new FragmentIntroFirst();
            fragmentIntroSecond = new FragmentIntroSecond();
            fragmentIntroThird = new FragmentIntroThird();
            fragmentIntroFour = new FragmentIntroFour();
            fragmentIntroFive = new FragmentIntroFive();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return fragmentIntroFirst;
                case 1:
                    return fragmentIntroSecond;
                case 2:
                    return fragmentIntroThird;
                case 3:
                    return fragmentIntroFour;
                case 4:
                    return fragmentIntroFive;
            }
            // Positions outside 0 to 4 yield null; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_next_intro_screen:
                int current=getItem(+1);

                nextClick();
                break;

            case R.id.tv_back_intro_screen:
                backClick();
                break;

            case R.id.tv_continue_intro_screen:
                launchHomeScreen();
                break;
        }
    }

    private void backClick() {
        // Each case steps back one page. On the first page there is no earlier page, so Back
        // leaves through onBackPressed.
        switch (viewPagerIntro.getCurrentItem()) {
            case 4:
                viewPagerIntro.setCurrentItem(3);
                setSteps(3);
                break;

            case 3:
                viewPagerIntro.setCurrentItem(2);
                setSteps(3);
                break;

            case 2:
                viewPagerIntro.setCurrentItem(1);
                setSteps(2);
                break;

            case 1:
                viewPagerIntro.setCurrentItem(0);
                setSteps(1);
                break;

            case 0:
                onBackPressed();
                break;
        }
    }

    private void nextClick() {
        // Page 4 has no case, so Next does nothing there, and it is hidden on that page anyway.
        // setCurrentItem also fires onPageSelected, which redraws the dots and resets the buttons.
        switch (viewPagerIntro.getCurrentItem()) {
            case 0:
                viewPagerIntro.setCurrentItem(1);
                textViewNext.setVisibility(View.VISIBLE);
                break;

            case 1:
                viewPagerIntro.setCurrentItem(2);
                textViewNext.setVisibility(View.VISIBLE);
                break;

            case 2:
                viewPagerIntro.setCurrentItem(3);
                textViewNext.setVisibility(View.VISIBLE);
                break;

            case 3:
                viewPagerIntro.setCurrentItem(4);
                textViewDone.setVisibility(View.VISIBLE);
                textViewNext.setVisibility(View.GONE);
                break;
        }
    }

    private void setSteps(int i) {
    }

    /**
     * Keeps the dots and buttons in step with the page, whether the page changed by a swipe or by
     * setCurrentItem.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.e("pos", position + "");
            addBottomDots(position);

            // Pages 0 and 1 leave the continue button unchanged, while pages 2 and 3 hide it.
            // Swiping back from page 4 therefore hides it again on page 3.
            if (position == 0) {
                textViewNext.setVisibility(View.VISIBLE);
                textViewBack.setVisibility(View.GONE);
            } else if (position == 1) {
                textViewNext.setVisibility(View.VISIBLE);
                textViewBack.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                textViewDone.setVisibility(View.GONE);
                textViewNext.setVisibility(View.VISIBLE);
                textViewBack.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                textViewDone.setVisibility(View.GONE);
                textViewNext.setVisibility(View.VISIBLE);
                textViewBack.setVisibility(View.VISIBLE);
            }

            // On the last page, the continue button takes the place of Next.
            if (position == 4) {
                textViewBack.setVisibility(View.VISIBLE);
                textViewDone.setVisibility(View.VISIBLE);
                textViewNext.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}

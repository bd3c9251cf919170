/*
 * Pager adapter with three pages: MainFragment at position 0, MyMantrasFragment at 1 and
 * MyBadgesFragment at 2.
 */
package cyvora.com.diya.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cyvora.com.diya.Fragments.MainFragment;
import cyvora.com.diya.Fragments.MyBadgesFragment;
import cyvora.com.diya.Fragments.MyMantrasFragment;

public class ContentFragmentAdapter extends FragmentPagerAdapter {

    public ContentFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MainFragment();
            case 1:
                return new MyMantrasFragment();
            case 2:
                return new MyBadgesFragment();


            // The pager asks only for positions 0 to 2 while getCount returns 3, so this fallback
            // to the main page is never used.
            default:
                return new MainFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}

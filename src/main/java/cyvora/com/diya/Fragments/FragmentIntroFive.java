/*
 * Shows the fifth intro page as a layout with no logic of its own.
 */
package cyvora.com.diya.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cyvora.com.diya.R;

/**
 * Fifth intro page: badges for kept practice. Its layout holds the page's title and text.
 */
public class FragmentIntroFive extends Fragment {

    /**
     * Fragments are recreated through this no-argument constructor.
     */
    public FragmentIntroFive() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the parent adds the view itself; container only supplies
        // layout params.
        return inflater.inflate(R.layout.introscreen_layout_five, container, false);
    }
}

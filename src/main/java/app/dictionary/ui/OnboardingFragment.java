/*
 * Builds an intro pager. Slide titles come from a string array and a five-entry icon array; both
 * go to IntroPagerAdapter, which backs the ViewPager, and a circle page indicator is bound to that
 * pager.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ralbetra.dictionarylibrary.pageIndicator.CirclePageIndicator;
import com.ralbetra.eniddictionaryfree.R;

import base.BaseFragment;

import indicator.PageIndicator;

import pager.IntroPagerAdapter;

public class OnboardingFragment extends BaseFragment {

    int[] icons;
    String[] titles;

    private ViewPager pager;
    private PageIndicator pageIndicator;
    private IntroPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.intro_layout, container, false);

        Activity activity = getActivity();

        titles = getResources().getStringArray(R.array.intro_slides_title);

        // Five entries. The first and last are 0, which is not a valid resource id, so those
        // slides are given no drawable.
        icons = new int[] {
                0,
                R.drawable.dictionary,
                R.drawable.favorites,
                R.drawable.history,
                0
        };

        pagerAdapter = new IntroPagerAdapter(activity, titles, icons);

        pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // The view is cast to CirclePageIndicator and held as PageIndicator; it is bound only
        // after the pager has its adapter.
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.onboarding_indicator);
        pageIndicator.setViewPager(pager);

        return rootView;
    }
}

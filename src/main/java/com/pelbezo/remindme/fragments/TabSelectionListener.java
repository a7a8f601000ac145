package com.pelbezo.remindme.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.adapter.TabPagerAdapter2;

/**
 * Hosts four to-do tabs in a ViewPager backed by TabPagerAdapter2, using the same icons as the
 * reminder tabs.
 */
public class TabSelectionListener extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index equals tab position. Both arrays need at least four entries, in the pager's tab order.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_all,
            R.drawable.ic_tab_important,
            R.drawable.ic_tab_done,
            R.drawable.ic_tab_calendar
    };
    private int[] activeTabIcons = {R.drawable.ic_tab_all_active, R.drawable.ic_tab_important_active, R.drawable.ic_tab_done_active, R.drawable.ic_tab_calendar_active};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo_list, container, false);
        getActivity().setTitle(R.string.tab_todo_all);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter2(getChildFragmentManager(), viewPager, getActivity(), this));
        tabLayout.setupWithViewPager(viewPager);
        // The tabs exist only after setupWithViewPager, so this must come after it. Tab 0 starts
        // active.
        selectTab(0);
        return root;
    }

    // Shows the active icon on the selected tab and the normal icon on the others
    public void selectTab(int index) {
        // Assumes four tabs. An index outside 0-3 leaves every tab with its normal icon.
        for (int i = 0; i < 4; i++) {
            if(i==index)
                tabLayout.getTabAt(i).setIcon(activeTabIcons[i]);
            else
                tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }

}

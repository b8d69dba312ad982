/*
 * Hosts two swipeable tabs, a VisitorsFagment and a TheGuests list, in a ViewPager linked to a
 * TabLayout. tabFragmentList and tabNames are kept in the same order, so position i pairs the i-th
 * fragment with the i-th title. Selecting a tab bolds its label and moves the pager to that page.
 * An intent extra num of zero or more opens the second tab.
 */
package com.fenvelin.invi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvelin.ecard.R;

import java.util.ArrayList;
import java.util.List;

public class Visitors extends AppCompatActivity {
    private TabLayout tabLayout;
    public ViewPager viewPager;
    private VisitorsFagment visitorsFagment;
    private TheGuests theGuests;
    private List<Fragment> tabFragmentList = new ArrayList<Fragment>();
    private String[] tabNames = {"访客", "回执"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_visitors);
        initView();

    }

    private void initView() {
        visitorsFagment = new VisitorsFagment();
        theGuests = new TheGuests();
        tabFragmentList.add(visitorsFagment);
        tabFragmentList.add(theGuests);
        tabLayout = findViewById(R.id.tablayout_invitation_visitors_tab);
        viewPager = findViewById(R.id.vp_invitation_visitors_tab);
        findViewById(R.id.btn_invitation_visitors_ret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Visitors.this.finish();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextView(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        updateTabTextView(tabLayout.getSelectedTabPosition());
        // getItem hands back the fragments built above, so the pager's pages are these exact
        // instances and TheGuests refetches in its own onStart.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return tabFragmentList.size();
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        });
        // Rebuilds the tabs from getPageTitle and keeps swipes and tab selection in step.
        tabLayout.setupWithViewPager(viewPager);
        // Without the extra, the default -1 keeps the first tab; any value of 0 or above opens
        // TheGuests, the second page.
        if (getIntent().getIntExtra("num", -1) >= 0) {
            viewPager.setCurrentItem(1);
        }
    }

    private void updateTabTextView(int selectPosition) {
        for (int i = 0; i < tabNames.length; i++) {
            // Walks TabLayout's internal views: the first child holds one LinearLayout per tab,
            // and child 1 of each is taken as its label, so this depends on that view structure.
            LinearLayout llTab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView tv = (TextView) llTab.getChildAt(1);
            tv.setText(tabNames[i]);
            // The text is reset from tabNames on every call, and only the selected label is bold.
            if (selectPosition == i) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            } else {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        }

    }
}

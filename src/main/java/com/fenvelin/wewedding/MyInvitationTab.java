/*
 * Hosts a single MyInvitation fragment in a ViewPager with one page titled 我的请柬, plus a back
 * button that finishes the activity.
 */
package com.fenvelin.wewedding;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvelin.ecard.R;

/**
 * 我的请柬
 * 
 *
 */
public class MyInvitationTab extends FragmentActivity{
	private ViewPager viewPager;
	private MyInvitation myInvitation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invitation_tab);
		viewPager = findViewById(R.id.viewpager_my_invitation_tab);

		findViewById(R.id.btn_my_invitation_tab_ret)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		// The fragment is created once in onCreate, and getItem returns this same instance for the
		// pager's only page, position 0.
		myInvitation = new MyInvitation();
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return myInvitation;
			}
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "我的请柬";
			}
		});
	}
}

package com.yixia.video.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.yixia.videoeditor.nyx.R;

/**
 * Main screen: a pager with the three tabs Playing (0), Save (1) and My (2). The fragments read
 * mPager.getCurrentItem() through the static homeActivity, so it is set while this screen lives.
 */
public class HomeActivity extends YixiaBaseActivity {

	public static HomeActivity homeActivity;

	public ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, since a restored fragment may already ask for the pager.
		homeActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		mPager = (ViewPager) findViewById(R.id.pager);
		// All three tabs stay created, so each list keeps its state while another tab shows.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onDestroy() {
		// Another HomeActivity may already have replaced the reference.
		if (homeActivity == this) {
			homeActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 返回键两次退出
	 */
	@Override
	public void onBackPressed() {
		exitHandler();
	}

	private class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new PlayingFragment();
			case 1:
				return new SaveFragment();
			default:
				return new MyFragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}

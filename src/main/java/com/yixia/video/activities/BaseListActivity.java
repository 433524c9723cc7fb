/*
 * Activity base for list screens: after the parent setupViews it finds a pull-to-refresh view and
 * a list view by id and exposes them to subclasses, along with paging fields that start at page 1
 * with 20 items per page.
 */
package com.yixia.video.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.yixia.video.views.PullToRefreshView;
import com.yixia.videoeditor.nyx.R;

public class BaseListActivity extends YixiaBaseActivity {

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	protected int page = 1;
	protected int pageCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mListView = (ListView) findViewById(R.id.list_view);
	}

	protected PullToRefreshView getPullToRefreshView() {
		return mPullToRefreshView;
	}

	protected ListView getListView() {
		return mListView;
	}
}

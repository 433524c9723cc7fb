/*
 * Shows a paged list of the users that mUser follows, or of mUser's fans, depending on the type
 * extra. When the list is the caller's own, rows can be unchecked and their suids sent to
 * removeFollow. GetManageSaveTask fetches one page using the shared page and pageCount fields,
 * stores it in users and posts a message to userHandler, which appends the rows, advances page and
 * shows or hides the footer. The hasNext flag gates loads started by scrolling or by tapping the
 * footer: it is cleared before each request and set again only by a full page or the
 * tap-to-refresh footer.
 */
package com.yixia.video.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.video.model.ArrayListExt;
import com.yixia.video.model.User;
import com.yixia.video.utils.DateUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.views.PullToRefreshView;
import com.yixia.videoeditor.nyx.R;

import java.util.List;

/**
 * 管理订阅列表或粉丝列表
 */
public class ManageSaveActivity extends BaseListActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnRefreshListener {

	private ProgressBar loadingProgressBar;
	private RelativeLayout footerLoadingRelativeLayout;
	private TextView loadingTextView;
	private TextView titleTextView;

	private ManageSaveAdapter manageSaveAdapter;

	/**
	 * Self reference cleared in onDestroy; the tasks check it so they skip UI work once the
	 * activity is gone.
	 */
	private ManageSaveActivity manageSaveActivity;

	private GetManageSaveTask getManageSaveTask;
	private ManageSaveTask manageSaveTask;

	/**
	 * True only while another page may be requested; cleared before each request so repeated
	 * scroll events cannot start a duplicate fetch.
	 */
	private boolean hasNext = true;
	/**
	 * Holds only the most recently fetched page once a fetch has returned; the accumulated rows
	 * live in the adapter.
	 */
	private ArrayListExt<User> users;
	private User mUser;
	private boolean isSelf;
	/**
	 * Passed to loadHeaderImage while the list is being touched or flung.
	 */
	private boolean mBusy;
	/**
	 * Selects followsByUser for type_follow and fansByUser for any other value.
	 */
	private int type = type_follow;

	public static final int type_follow = 0;
	public static final int type_fans = 1;

	/**
	 * With no intent, mUser falls back to the inherited user and isSelf stays false, so the list
	 * is read-only.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_save);
		manageSaveActivity = this;
		if (getIntent() != null) {
			mUser = (User) getIntent().getSerializableExtra("user");
			type = getIntent().getIntExtra("type", type_follow);
			isSelf = getIntent().getBooleanExtra("is_self", false);
		} else {
			mUser = user;
		}
		setupViews();
		initViewAndData();
		refreshData();

	}

	/**
	 * The fetch finishes on the main thread only after this method returns, so clearing hasNext
	 * after execute still blocks scroll loads until the first result arrives.
	 */
	public void refreshData() {
		page = 1;
		getData();
		hasNext = false;
	}

	public void initViewAndData() {

		getPullToRefreshView().setOnRefreshListener(this);

		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(ManageSaveActivity.this).inflate(R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);

		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		getListView().addFooterView(footerLoadingRelativeLayout);

		users = new ArrayListExt<User>();

		// The adapter is built over the list object users holds now; later fetches reassign users,
		// so new rows reach the screen only through adapter.add.
		manageSaveAdapter = new ManageSaveAdapter(ManageSaveActivity.this, 0, users);
		getListView().setAdapter(manageSaveAdapter);

		getListView().setOnScrollListener(this);

		mTitleLeftImageButton.setImageResource(R.drawable.back_icon);
		mTitleLeftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManageSaveActivity.this.onBackPressed();
			}
		});

		mTitleLeftImageButton.setVisibility(View.VISIBLE);
		// Only the owner gets the confirm button that calls saveUsers.
		if (isSelf) {
			mTitleRightImageButton.setVisibility(View.VISIBLE);
			mTitleRightImageButton.setImageResource(R.drawable.yes_icon);
			mTitleRightImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveUsers();
				}
			});
		} else {
			mTitleRightImageButton.setVisibility(View.GONE);
		}
		titleTextView = (TextView) findViewById(R.id.page_title_text);
		if (isSelf) {
			titleTextView.setText(getString(R.string.manage_save));
		} else {
			titleTextView.setText(mUser.nick + "的" + getString(R.string.save_text));
		}

	}

	/**
	 * The task reads the page and pageCount fields itself, so the page that is loaded depends on
	 * page when it runs, not on these arguments.
	 */
	private void getData(Integer curpage, Integer pageCount, boolean isPullToRefresh) {
		getManageSaveTask = new GetManageSaveTask(isPullToRefresh);
		getManageSaveTask.execute();
	}

	private void getData(Integer curpage, Integer pageCount) {
		getManageSaveTask = new GetManageSaveTask(false);
		getManageSaveTask.execute(curpage, pageCount);
	}

	private void getData(boolean isPullToRefresh) {
		getData(1, pageCount, isPullToRefresh);
	}

	private void getData() {
		getData(1, pageCount);
	}

	private class ManageSaveAdapter extends ArrayAdapter<User> {

		private Context mContext;

		public ManageSaveAdapter(Context context, int textViewResourceId, List<User> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final User user = getItem(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.manage_save_list_item, null);
				viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
				viewHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrow_imageview);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nick.setText(user.nick);
			// Formats the row's fansCount into the save_text3 string.
			viewHolder.description.setText(getString(R.string.save_text3, user.fansCount));

			if (user != null && user.icon != null) {
				videoApplication.loadHeaderImage(manageSaveActivity.getSupportFragmentManager(), user.icon, viewHolder.headerImageView, mBusy);
			}

			// Rows are recycled, so the checkbox state and its listener are rebound on every call
			// to match this row's user.
			if (isSelf) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(user.isChecked);
				final ViewHolder holder = viewHolder;
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the model flag that saveUsers reads; a checked row is kept and
						// an unchecked one is removed.
						user.isChecked = !user.isChecked;
						holder.checkBox.setChecked(user.isChecked);
					}
				});
				viewHolder.arrowImageView.setVisibility(View.GONE);
				// Owner rows have no row click; other rows open the profile for the row's suid.
				convertView.setOnClickListener(null);
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), user.suid);
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView headerImageView;
			public TextView nick;
			public TextView description;
			public ImageView arrowImageView;
			public CheckBox checkBox;
		}
	}

	/**
	 * Runs on the main thread; what 0 carries a fetched page in users and what 1 marks a null
	 * result.
	 */
	private Handler userHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean isPullToRefresh = false;
			// obj is the Boolean given to obtainMessage, so that a pull-to-refresh spinner is
			// closed only for the fetch that opened it.
			isPullToRefresh = (Boolean) msg.obj;

			switch (msg.what) {
			case 0:
				// 成功获取
				if (users != null && users.size() > 0) {
					// Page 1 is a fresh load, so old rows are replaced rather than appended to.
					if (page == 1) {
						manageSaveAdapter.clear();
					}
					for (User v : users) {
						manageSaveAdapter.add(v);
					}

					// With pageCount 20, 20 rows move page from 1 to 2 and keep the footer; 7 rows
					// mean the end, so the footer goes and hasNext is cleared.
					if (users.size() < pageCount) {// 没有下一页数据
						isShowFooter(false);
					} else {
						page++;
						isShowFooter(true);
					}
				} else {
					// An empty first page leaves the footer as a tap-to-refresh prompt; an empty
					// later page just ends paging.
					if (page == 1 && manageSaveAdapter.getCount() < 1) {
						isShowFooter(true);
						tapToRefresh();
					} else {
						isShowFooter(false);
					}
				}

				getPullToRefreshView().setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					getPullToRefreshView().onRefreshComplete();
				}
				break;

			case 1:
				// 失败或别的情况
				getPullToRefreshView().setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					getPullToRefreshView().onRefreshComplete();
				}

				// After a failure on an empty list the user gets the retry prompt; otherwise the
				// footer is removed and paging stops.
				if (page == 1 && manageSaveAdapter.getCount() < 1) {
					isShowFooter(true);
					tapToRefresh();
				} else {
					isShowFooter(false);
				}
				break;

			default:
				break;
			}

		};
	};

	private class GetManageSaveTask extends AsyncTask<Integer, Void, ArrayListExt<User>> {

		private boolean isPullToRefresh;

		public GetManageSaveTask(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayListExt<User> doInBackground(Integer... params) {
			// Returns null when cancelled, which onPostExecute reports as a failure unless it also
			// sees the cancel.
			if (!isCancelled()) {
				if (type == type_follow) {
					return httpService.followsByUser(videoApplication.user.token, mUser.suid, page, pageCount);
				} else {
					return httpService.fansByUser(videoApplication.user.token, mUser.suid, page, pageCount);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayListExt<User> result) {
			super.onPostExecute(result);
			// Skips posting once the task is cancelled or onDestroy has cleared the self
			// reference.
			if (!isCancelled() && manageSaveActivity != null) {
				if (result != null) {
					users = result;
					userHandler.sendMessage(userHandler.obtainMessage(0, isPullToRefresh));
				} else {
					userHandler.sendMessage(userHandler.obtainMessage(1, isPullToRefresh));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Turns the footer into a retry prompt: text shown, spinner hidden, and hasNext set so that
	 * tapping the footer or scrolling to the end triggers a fetch.
	 */
	private void tapToRefresh() {
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		loadingProgressBar.setVisibility(View.GONE);
		footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
		hasNext = true;
		footerLoadingRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing hasNext lets one tap start only one request; page is 1 here because the
				// prompt is shown only for an empty first page.
				if (hasNext) {
					isShowFooter(true);
					hasNext = false;
					getData();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		manageSaveActivity = null;
		super.onDestroy();
	}

	/**
	 * Cancels both tasks so their onPostExecute callbacks do not toast or post to the handler
	 * after leaving.
	 */
	@Override
	public void finish() {
		if (manageSaveTask != null && !manageSaveTask.isCancelled()) {
			manageSaveTask.cancel(true);
		}
		if (getManageSaveTask != null && !getManageSaveTask.isCancelled()) {
			getManageSaveTask.cancel(true);
		}
		super.finish();
	}

	/**
	 * view.getCount includes the footer, so last == count - 1 means the footer, or the last row
	 * when the footer was removed, is on screen.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int first = view.getFirstVisiblePosition();
		int last = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that reaches either end clears mBusy early and rebinds rows so images are
			// requested again.
			if (first == 0 || last == count - 1) {
				mBusy = false;
				manageSaveAdapter.notifyDataSetChanged();
			}
			if (hasNext) {
				if (last == count - 1) {
					hasNext = false;
					getData(page, pageCount);
				}
			}
			break;
		case SCROLL_STATE_IDLE:
			mBusy = false;
			if (hasNext && last == count - 1) {
				hasNext = false;
				getData(page, pageCount);
			} else {
				// When no load starts, the rows are rebound so that images skipped while busy are
				// loaded with mBusy false.
				manageSaveAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Showing the footer also sets hasNext and hiding it clears hasNext, so footer visibility and
	 * paging stay in step.
	 */
	public void isShowFooter(boolean tag) {
		if (tag) {
			footerLoadingRelativeLayout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			((TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips)).setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			// The count check stops the same footer from being added twice after a removal.
			if (getListView().getFooterViewsCount() <= 0) {
				getListView().addFooterView(footerLoadingRelativeLayout);
			}
			hasNext = true;
		} else {
			if (getListView().getFooterViewsCount() > 0) {
				getListView().removeFooterView(footerLoadingRelativeLayout);
			}
			hasNext = false;
		}
	}

	/**
	 * Builds a comma list of the suids of unchecked rows; rows a, b checked, c give "a,c" after
	 * the trailing comma is cut.
	 */
	public void saveUsers() {
		StringBuffer suidBuffer = new StringBuffer();
		int count = manageSaveAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (!manageSaveAdapter.getItem(i).isChecked) {
				suidBuffer.append(manageSaveAdapter.getItem(i).suid);
				suidBuffer.append(",");
			}
		}

		String suids = "";
		// With no unchecked row there is nothing to remove and the activity closes without a
		// request.
		if (suidBuffer.length() > 0) {
			suids = suidBuffer.substring(0, suidBuffer.length() - 1);
		} else {
			finish();
		}

		if (!StringUtil.isNotEmpty(suids)) {
			finish();
			return;
		}

		manageSaveTask = new ManageSaveTask();
		manageSaveTask.execute(suids);
	}

	/**
	 * Sends the removal, shows a progress dialog while it runs, then toasts the outcome and closes
	 * the activity.
	 */
	private class ManageSaveTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(String... params) {
			if (!isCancelled()) {
				String suids = params[0];
				// A result above -1 counts as success; -1 is also returned when the task was
				// cancelled before starting.
				return httpService.removeFollow(user.token, suids);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isCancelled() && manageSaveActivity != null) {
				if (result > -1) {
					DialogUtil.toast(manageSaveActivity, manageSaveActivity.getString(R.string.toast_request_ok));
				} else {
					DialogUtil.toast(manageSaveActivity, manageSaveActivity.getString(R.string.toast_request_failed));
				}

				progressDialog.dismiss();
				manageSaveActivity.finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPostExecute dismisses this dialog, so it is created whenever the task is not yet
			// cancelled.
			if (!isCancelled()) {
				progressDialog = new ProgressDialog(manageSaveActivity);
				progressDialog.setMessage(manageSaveActivity.getString(R.string.progessbar_toast_opeateing));
				progressDialog.show();
			}

		}
	}

	/**
	 * Rebinds visible rows on return so their header images are requested again.
	 */
	@Override
	public void onResume() {
		videoApplication.setExitTasksEarly(false);
		manageSaveAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onPause() {
		videoApplication.setExitTasksEarly(true);
		videoApplication.flushCache();
		super.onPause();
	}

	/**
	 * Cancels any page fetch still running so its result cannot be appended after the reset, then
	 * reloads page 1 in pull-to-refresh mode.
	 */
	@Override
	public void onRefresh() {
		if (getManageSaveTask != null && !getManageSaveTask.isCancelled()) {
			getManageSaveTask.cancel(true);
		}

		hasNext = false;
		page = 1;
		getData(true);
	}
}

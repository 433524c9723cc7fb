/*
 * Shows a paged, pull-to-refresh list of feed items in one of three modes (PLAYING, SAVE, MY),
 * chosen through setFragmentType. getData starts a FeedLoad task, which calls the matching
 * httpService method in the background. The result goes into feedList, and a code is posted to
 * handler. Handler appends rows to feedAdapter, advances page, switches the footer between
 * loading, hidden and tap-to-refresh, then resets the refresh state. Reaching the last row while
 * scrolling requests the next page when hasNext is set; the shared flags refresh and hasNext keep
 * a second load from starting. FeedAdapter draws each row, counts down its remaining time once per
 * second, and passes upload callbacks for uploading rows through uploadHandler to the row's views.
 */
package com.yixia.video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.ArrayListExt;
import com.yixia.video.model.FeedModel;
import com.yixia.video.model.User;
import com.yixia.video.model.Video;
import com.yixia.video.utils.DateUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.GetNewVersionTask;
import com.yixia.video.utils.NetworkUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.YixiaLog;
import com.yixia.video.views.PullToRefreshView;
import com.yixia.video.views.PullToRefreshView.OnRefreshListener;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * fragmentType must be set before setupTopViews runs, because that method reads it to decide
 * whether to build the user header and whether to start the first load.
 */
public class BaseListFragment extends BaseFragment implements
		OnRefreshListener, OnScrollListener {
	/**
	 * The mode constants are compared with fragmentType when choosing the request in
	 * doInBackground, the header and author views, and the title layout in getView.
	 */
	protected static final int PLAYING = 0;
	protected static final int SAVE = 1;
	protected static final int MY = 2;
	/**
	 * Static, so getNewVersion starts the update check at most once across all instances while
	 * this class stays loaded.
	 */
	private static boolean requestNewVersion = false;

	/**
	 * When the "type" intent extra equals this value, setupTopViews sets isSelf to false.
	 */
	protected static final String HE = "he";
	
	protected User user;

	/**
	 * True while the footer promises more rows. It is cleared just before a next-page request, so
	 * repeated scroll events cannot start a second load for the same page.
	 */
	protected boolean hasNext;

	/**
	 * Next page to request. It is reset to 1 on refresh and incremented by handler after each
	 * non-empty result.
	 */
	protected int page = 1;
	/**
	 * Page size sent with each request. A page shorter than this makes handler fetch the following
	 * page at once.
	 */
	protected int pageCount = 20;
	/**
	 * True when no load is running. The top-right button starts a refresh when this is true and
	 * stops the running load when it is false.
	 */
	protected boolean refresh = true;
	/**
	 * Sent with the PLAYING and SAVE requests and never changed in this class.
	 */
	protected int orderType = 0;

	private int fragmentType;

	protected FeedAdapter feedAdapter;
	/**
	 * At first this is the adapter's own backing list, since ArrayAdapter stores the list passed
	 * to its constructor. onPostExecute then replaces it with each newly loaded page, so later it
	 * holds only the latest result. Its lastId is sent with the PLAYING request.
	 */
	protected ArrayListExt<FeedModel> feedList;
	/**
	 * The most recent load task. It is cancelled before a refresh starts a new one.
	 */
	protected FeedLoad feedLoad;

	protected PullToRefreshView mPullToRefreshView;
	protected ListView mListView;
	protected ImageView userHeaderImageView;
	protected TextView shareVideoTextView;
	protected TextView followTextView;
	protected TextView fansTextView;
	protected TextView nickTextView;
	protected TextView registerTextView;
	protected ProgressBar loadingProgressBar;
	protected TextView loadingTextView;
	protected View saveButtonLayout;
	protected RelativeLayout footerLoadingRelativeLayout;
	/**
	 * True during a fling away from the list's edges. It is passed to the image loaders in
	 * getView.
	 */
	protected boolean mBusy = false;
	protected boolean isSelf = true;

	/**
	 * Built only in MY mode and null otherwise, which is why handler checks it before use.
	 */
	protected RelativeLayout mListViewHeader;

	/**
	 * Spins the top-right button while a load runs.
	 */
	private Animation coverRefreshAnimation;

	/**
	 * Called from toastNoVideoForRefresh each time the footer is hidden because no more rows came
	 * back.
	 */
	public interface onCallShowFooterText {
		public void onCallShowFooterText();
	}

	private onCallShowFooterText onCallShowFooterText;

	public void setOnCallShowFooterText(onCallShowFooterText onCallShowFooterText) {
		this.onCallShowFooterText = onCallShowFooterText;
	}

	/**
	 * In MY mode, onRefresh calls this listener instead of loading data itself.
	 */
	public interface onRefreshData {
		public void onRefreshData();
	}

	private onRefreshData onRefreshData;

	public void setOnRefreshData(onRefreshData onRefreshData) {
		this.onRefreshData = onRefreshData;
	}

	/**
	 * Given the user after each non-empty page and after each result that arrives empty.
	 */
	private onCallbackResult onCallbackResult;

	public interface onCallbackResult {
		public void setUser(User user);
	}

	public void setOnCallbackResult(onCallbackResult onCallbackResult) {
		this.onCallbackResult = onCallbackResult;
	}

	/**
	 * A Handler built without a Looper uses the creating thread's Looper. Code 0 means a non-null
	 * result, 1 means a null result while the network is up, and 6 means a null result with no
	 * network.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message sent here must carry a Boolean in obj. onPostExecute is the only sender
			// in this class; the Runnable posted to this handler does not reach handleMessage.
			boolean isPullToRefresh = (Boolean) msg.obj;
			switch (msg.what) {
			case 0: {
				if (feedList != null && feedList.size() > 0) {
					// On the first page, old rows are dropped so that a refresh replaces the list
					// instead of appending to it.
					if (page == 1) {
						feedAdapter.clear();
					}

					for (FeedModel feed : feedList) {
						feedAdapter.add(feed);
					}

					if (mListViewHeader != null) {
						mListViewHeader.findViewById(R.id.textview).setVisibility(
								View.VISIBLE);
					}

					// For example, after page 1 returns 20 rows, page becomes 2, and the next load
					// at the list's end requests page 2.
					page++;
					isShowFooter(true);
					
					// For example, 12 rows of 20 requests the next page immediately with the pull
					// flag set. The early return skips the resets below, so refresh stays false
					// and the button keeps spinning. The chain ends when a page arrives empty or
					// null.
					if(feedList.size()<pageCount)
					{
						getData(page,pageCount,true);
						return;
					}
				} else {
					// An empty first page with no rows shown turns the footer into a
					// tap-to-refresh prompt. An empty later page hides the footer, which ends
					// paging.
					if (page == 1 && feedAdapter.getCount() < 1) {
						isShowFooter(true);
						tapToRefresh();
					} else {
						isShowFooter(false);
					}
				}

				if (onCallbackResult != null)
					onCallbackResult.setUser(user);
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}

				break;

			}

			// No data came back while the network is up. Rows already shown stay in place.
			case 1: {
				if (page == 1 && feedAdapter.getCount() < 1) {
					tapToRefresh();
				} else {
					isShowFooter(false);
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			}

			// No network: the shown rows are cleared even if some had loaded before.
			case 6: {
				feedAdapter.clear();
				tapToRefresh();
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			}

			default:
				break;
			}

			// Every code ends here, so the spinner stops, pull-to-refresh is enabled again and
			// refresh returns to true. The one exception is the short-page early return above.
			stopRefreshImage();
			mPullToRefreshView.setPullToRefreshEnable(true);
			refresh = true;
			getNewVersion();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Finds the list views and attaches the footer, the adapter and the listeners. In MY mode it
	 * also reads the target user from the intent and builds the header; that mode starts no load
	 * here.
	 */
	@Override
	protected void setupTopViews(View view) {
		super.setupTopViews(view);

		coverRefreshAnimation = AnimationUtils.loadAnimation(videoApplication,
				R.anim.refresh_rotate);

		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_to_refresh_listview);
		mListView = (ListView) view.findViewById(R.id.list_view);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		footerLoadingRelativeLayout = (RelativeLayout) View.inflate(
				getActivity(), R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout
				.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout
				.findViewById(R.id.loading);

		// Added before setAdapter below, which ListView required for header and footer views on
		// older platform versions.
		mListView.addFooterView(footerLoadingRelativeLayout);

		if (fragmentType == MY) {
			String suid = getActivity().getIntent().getStringExtra("suid");
			String type = getActivity().getIntent().getStringExtra("type");
						
			// isSelf is false only when the type extra is present and equals HE.
			if(StringUtil.isNotEmpty(type)&&type.equals(HE))
			{
				isSelf = false;
			}
			else
			{
				isSelf = true;
			}
			user = new User();
			
			// An empty or missing suid falls back to the logged-in user's suid.
			if(StringUtil.isNotEmpty(suid))
			{
				user.suid = suid;
			}
			else
			{
				user.suid = videoApplication.user.suid;
			}
			
			initListHeader();
		}

		feedList = new ArrayListExt<FeedModel>();
		feedAdapter = new FeedAdapter(getActivity(), 0, feedList
				);
		mListView.setAdapter(feedAdapter);

		mPullToRefreshView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);

		getTopRightImageButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While idle, the button scrolls to the top, shows the pull header and refreshes.
				// While loading, it stops the running load.
				if (refresh) {
					mListView.setSelection(0);
					mPullToRefreshView.updateWithoutOffset();
					mPullToRefreshView.scrollToUpdate();
					onRefresh();
				} else {
					refreshDataStop();
				}
			}
		});

		if (fragmentType != MY) {
			getData();
		}
	}

	protected void setFragmentType(int fragmentType) {
		this.fragmentType = fragmentType;
	}

	/**
	 * Also resets refresh to true, but only when the top-right button exists.
	 */
	public void stopRefreshImage() {
		if (getTopRightImageButton() != null) {
			if (coverRefreshAnimation != null)
				coverRefreshAnimation.cancel();
			refresh = true;
			getTopRightImageButton().clearAnimation();
		}
	}

	/**
	 * show=true puts the spinner and loading text in the footer, adds the footer again if it was
	 * removed, and sets hasNext, which allows the next-page load in onScrollStateChanged.
	 * show=false removes the footer, clears hasNext and notifies onCallShowFooterText.
	 */
	public void isShowFooter(boolean show) {
		if (show) {

			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			footerLoadingRelativeLayout.findViewById(R.id.layout).setVisibility(
					View.VISIBLE);
			footerLoadingRelativeLayout.findViewById(R.id.no_video_imageview)
					.setVisibility(View.GONE);
			if (mListView.getFooterViewsCount() <= 0) {
				mListView.addFooterView(footerLoadingRelativeLayout);
			}
			hasNext = true;
		} else {
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(footerLoadingRelativeLayout);
			}
			hasNext = false;
			
			toastNoVideoForRefresh();

		}
	}

	public void tapToRefresh() {
		// Skipped when the fragment is not attached, since getString needs an attached fragment.
		if (isAdded()) {
			loadingProgressBar.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.tab_to_refresh));
			if (mListView.getFooterViewsCount() <= 0) {
				mListView.addFooterView(footerLoadingRelativeLayout);
			}
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			// hasNext also lets scrolling to the end request the current page again.
			hasNext = true;
			footerLoadingRelativeLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap turns off pull-to-refresh, then clears hasNext before
							// refreshData so that a second tap does nothing. handler turns
							// pull-to-refresh back on when the load finishes.
							mPullToRefreshView.setPullToRefreshEnable(false);
							if (hasNext) {
								isShowFooter(true);
								hasNext = false;
								
								refreshData();
							}
						}
					});
			
			toastNoSaveVideoForRefresh();
		}
	}

	/**
	 * Does nothing while another load runs (refresh false). Otherwise it cancels the old task,
	 * clears lastId, the page and the rows, then requests page 1 without the pull flag.
	 */
	protected void refreshData() {
		if (refresh) {
			isShowFooter(true);
			refresh = false;
			if (getTopRightImageButton() != null) {
				if (coverRefreshAnimation != null) {
					getTopRightImageButton().startAnimation(
							coverRefreshAnimation);
				}
			}
			if (feedLoad != null)
				feedLoad.cancel(true);
			feedList.lastId = null;
			page = 1;
			feedAdapter.clear();
			getData();
		}
	}

	/**
	 * A cancelled AsyncTask never reaches onPostExecute, so handler's reset never runs; this
	 * method stops the spinner and restores refresh itself.
	 */
	private void refreshDataStop() {
		if (!feedLoad.isCancelled())
			feedLoad.cancel(true);
		stopRefreshImage();
		refresh = true;
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can run only once. The task's
	 * params are the page and the page size, in that order.
	 */
	protected void getData(Integer curpage, Integer pageCount,
			boolean isPullToRefresh) {
		feedLoad = new FeedLoad(isPullToRefresh);
		feedLoad.execute(curpage, pageCount);
	}

	protected void getData(Integer curpage, Integer pageCount) {
		getData(curpage, pageCount, false);
	}

	protected void getData(boolean isPullToRefresh) {
		getData(1, pageCount, isPullToRefresh);
	}

	protected void getData() {
		getData(1, pageCount);
	}

	protected class FeedLoad extends
			AsyncTask<Integer, Void, ArrayListExt<FeedModel>> {

		private boolean isPullToRefresh;

		public FeedLoad(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayListExt<FeedModel> doInBackground(Integer... params) {
			ArrayListExt<FeedModel> feedList = null;
			Integer curpage = params[0];
			Integer pageCount = params[1];

			if (!isCancelled()) {
				switch (fragmentType) {
				case PLAYING:
					// After the first result, the outer feedList is the last page returned, so its
					// lastId is the one sent here. Refresh sets it to null to start again from the
					// top.
					feedList = httpService.newVideo(curpage, pageCount,
							orderType, videoApplication.user.token,
							BaseListFragment.this.feedList != null ? BaseListFragment.this.feedList.lastId
									: null);
					break;
				case SAVE:
					feedList = httpService.feedVideo(curpage, pageCount,
							orderType, videoApplication.user.token);
					break;
				case MY:
					// The same user object is later handed to onCallbackResult.
					feedList = httpService.userVideo(videoApplication.user.token, user.suid,
							curpage, pageCount,
							user);
					break;
				default:
					feedList = httpService.newVideo(curpage, pageCount,
							orderType, videoApplication.user.token,
							BaseListFragment.this.feedList != null ? BaseListFragment.this.feedList.lastId
									: null);
					break;
				}

			}
			return feedList;
		}

		@Override
		protected void onCancelled() {
			handler.removeMessages(0);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayListExt<FeedModel> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					BaseListFragment.this.feedList = result;
					handler.sendMessage(handler.obtainMessage(0,
							isPullToRefresh));
				} else {
					if (!NetworkUtil.isNetworkAvailable(videoApplication)) {
						handler.sendMessage(handler.obtainMessage(6,
								isPullToRefresh));
					} else {
						handler.sendMessage(handler.obtainMessage(1,
								isPullToRefresh));
					}
				}
			}
		}
	}

	/**
	 * Called by PullToRefreshView and by the top-right button. refresh becomes false before
	 * loading so that the button acts as a stop control.
	 */
	@Override
	public void onRefresh() {

		if (getTopRightImageButton() != null) {
			if (coverRefreshAnimation != null) {
				getTopRightImageButton().startAnimation(coverRefreshAnimation);
			}
		}

		refresh = false;
		feedList.lastId = null;

		// MY mode only clears lastId and starts the spinner here, then leaves the load to
		// onRefreshData.
		if (fragmentType == MY) {
			onRefreshData.onRefreshData();
		} else {
			if (feedLoad != null)
				feedLoad.cancel(true);
			hasNext = false;
			// The footer is hidden so that no loading row shows while the pull header is active.
			footerLoadingRelativeLayout.setVisibility(View.GONE);
			page = 1;
			getData(true);
		}
	}

	private int first, last;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * getCount includes the header and footer. With 20 rows and a footer the count is 21, so the
	 * end is reached when the last visible position is 20. When idle or flinging with hasNext set,
	 * that loads the next page.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		first = view.getFirstVisiblePosition();
		last = view.getLastVisiblePosition();

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			mBusy = false;
			// Image loading resumes only while idle; touch scrolls and flings pause it.
			videoApplication.setPauseWork(false);
			if (hasNext && last == view.getCount() - 1) {
				hasNext = false;
				getData(page, pageCount);
			} else {
				feedAdapter.notifyDataSetChanged();
			}
			break;
		}

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			mBusy = false;
			videoApplication.setPauseWork(true);

			break;

		}
		case OnScrollListener.SCROLL_STATE_FLING: {
			mBusy = true;
			// A fling that touches the top or bottom edge does not count as busy, and the rows are
			// redrawn.
			if (first == 0 || last == view.getCount() - 1) {
				mBusy = false;
				feedAdapter.notifyDataSetChanged();
			}
			if (hasNext && last == view.getCount() - 1) {
				hasNext = false;
				getData(page, pageCount);
			}
			videoApplication.setPauseWork(true);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Added as a non-selectable header. Name and registration time are filled in only when the
	 * logged-in user's own list is shown.
	 */
	private void initListHeader() {

		// list header
		mListViewHeader = (RelativeLayout) View.inflate(getActivity(),
				R.layout.my_listview_header, null);
		mListView.addHeaderView(mListViewHeader, null, false);

		saveButtonLayout = mListViewHeader
				.findViewById(R.id.save_button_layout);
		userHeaderImageView = (ImageView) mListViewHeader
				.findViewById(R.id.user_header);
		shareVideoTextView = (TextView) mListViewHeader
				.findViewById(R.id.share_video_text);
		followTextView = (TextView) mListViewHeader
				.findViewById(R.id.follow_text);
		fansTextView = (TextView) mListViewHeader.findViewById(R.id.fans_text);
		nickTextView = (TextView) mListViewHeader.findViewById(R.id.nick);
		registerTextView = (TextView) mListViewHeader
				.findViewById(R.id.register_time_text);

		if (isSelf) {
			nickTextView.setText(videoApplication.user.nick);
			registerTextView.setText(videoApplication.user.getRegTimeNice());
		}
	}
	
	public void toastNoVideoForRefresh()
	{
		 if(onCallShowFooterText!=null)
		 {
			 onCallShowFooterText.onCallShowFooterText();
		 }
	}
	
	/**
	 * Shows a toast only in SAVE mode, and only while the home pager is at index 1.
	 */
	public void toastNoSaveVideoForRefresh()
	{
		 if(fragmentType == SAVE && HomeActivity.homeActivity.mPager.getCurrentItem()==1)
		 {
			 DialogUtil.toast(getActivity(),R.string.no_save_video_refresh,Toast.LENGTH_LONG);
		 }
	}

	/**
	 * Shows feed rows. Each row's view type comes from the item's feedType, so recycled views come
	 * only from rows of the same type.
	 */
	protected class FeedAdapter extends ArrayAdapter<FeedModel> {

		public FeedAdapter(Context context, int textViewResourceId,
				ArrayList<FeedModel> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getViewTypeCount() {
			return FeedModel.TYPE_TOTAL;
		}

		@Override
		public int getItemViewType(int position) {
			// Falls back to the default type if reading the item or its feedType throws.
			int type = super.getItemViewType(position);
			try {
				FeedModel feed = getItem(position);
				type = feed.feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}

		/**
		 * Holds a row's views together with the scid and guid last bound to them. The delayed
		 * handlers compare these ids to skip updates meant for a row that has since been recycled.
		 */
		public class ViewHolder {
			private int position;
			private TextView titleTextView;
			private TextView finishTimeTextView;
			private ImageView videoImageView;
			private ImageView feedLefttimeImageView;
			private ImageView userHeaderImageView;
			private TextView nickTextView;
			private ImageView videoPlayButton;
			private ImageView reprotImageView;
			private TextView removeButton;
			private long leftTime;

			private String scid;
			
			private ProgressBar upProgressBar;
			private TextView upStatusButton;
			private TextView tipUploadText;
			private LinearLayout uploadButtonLayout;
			private ImageView uploadPauseImageView;
			private RelativeLayout upProgressLayout;

			private String guid;

			private long leftSeconds;
		}

		/**
		 * Upload views are looked up only when the row is first inflated with TYPE_UPLOADING. This
		 * works because a recycled view always comes from a row of the same type.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FeedModel feed = getItem(position);

			// type stays 0 if reading feedType throws.
			int type = 0;
			try {
				type = feed.feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}

			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.mixed_feed_activity_item, null);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.video_title);
				viewHolder.finishTimeTextView = (TextView) convertView
						.findViewById(R.id.finish_time);
				viewHolder.videoImageView = (ImageView) convertView
						.findViewById(R.id.video);
				viewHolder.feedLefttimeImageView = (ImageView) convertView
						.findViewById(R.id.feed_lefttime);
				viewHolder.userHeaderImageView = (ImageView) convertView
						.findViewById(R.id.mixed_feed_author_photo);
				viewHolder.nickTextView = (TextView) convertView
						.findViewById(R.id.video_owner_nick);
				viewHolder.videoPlayButton = (ImageView) convertView
						.findViewById(R.id.video_play_button);
				viewHolder.reprotImageView = (ImageView) convertView
						.findViewById(R.id.report_imageview);

				switch (type) {
				case FeedModel.TYPE_UPLOADING:

					viewHolder.upProgressBar = (ProgressBar) convertView
							.findViewById(R.id.upprogress);
					viewHolder.upProgressLayout = (RelativeLayout) convertView
							.findViewById(R.id.uploadlinerlayout);
					viewHolder.upProgressLayout.setVisibility(View.VISIBLE);

					viewHolder.uploadButtonLayout = (LinearLayout) convertView
							.findViewById(R.id.upload_button_layout);
					viewHolder.uploadButtonLayout.setVisibility(View.VISIBLE);
					viewHolder.uploadPauseImageView = (ImageView) convertView
							.findViewById(R.id.upload_pause_imageview);

					viewHolder.tipUploadText = (TextView) convertView
							.findViewById(R.id.tipupload);
					viewHolder.upStatusButton = (TextView) convertView
							.findViewById(R.id.upstatus);

					viewHolder.removeButton = (TextView) convertView
							.findViewById(R.id.removevideo);

					break;

				default:
					break;
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.position = position;

			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.videoImageView
					.getLayoutParams();
			// Sets a 4:3 image height; a width of 720 gives 540.
			layoutParams.height = videoApplication.width * 3 / 4;

			videoApplication.loadVideoImage(getFragmentManager(), feed.img,
					viewHolder.videoImageView,mBusy);
			
			if(fragmentType == MY)
			{
				viewHolder.userHeaderImageView.setVisibility(View.GONE);
				viewHolder.nickTextView.setVisibility(View.GONE);
			}
			else
			{
				videoApplication.loadHeaderImage(getFragmentManager(),
						feed.user.icon, viewHolder.userHeaderImageView,mBusy);
				viewHolder.userHeaderImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.startHeActivity(v.getContext(),feed.user.suid);

							}
						});

				viewHolder.nickTextView.setText(feed.user.nick);
			}

			RelativeLayout.LayoutParams titleLayoutParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.titleTextView
					.getLayoutParams();
			switch (fragmentType) {
			case PLAYING:
				break;
			case SAVE:
				break;
			case MY:
				// In MY mode the title sits to the left of the remaining-time icon.
				titleLayoutParams.addRule(RelativeLayout.LEFT_OF,
						viewHolder.feedLefttimeImageView.getId());
				break;
			default:
				break;
			}

			viewHolder.titleTextView.setText(feed.title);

			// finishTime is in seconds and the date in milliseconds. A feed ending 90 s from now
			// gives leftTime 90000 and leftSeconds 90.
			viewHolder.leftTime = feed.finishTime * 1000L - new Date().getTime();
			viewHolder.leftSeconds = viewHolder.leftTime / 1000L;

			viewHolder.finishTimeTextView.setText(Utils
					.getLeftTimeString(viewHolder.leftSeconds));

			viewHolder.scid = feed.scid;

			// Each bind starts a new chain of one-second messages carrying the holder and the
			// feed. An older chain on a recycled holder stops once its scid no longer matches.
			if (StringUtil.isNotEmpty(feed.scid)) {
				Message msg = leftTimeHandler.obtainMessage();
				msg.what = 0;
				msg.obj = viewHolder;
				Bundle data = new Bundle();
				data.putSerializable("feed", feed);
				msg.setData(data);
				leftTimeHandler.sendMessageDelayed(msg, 1000);

				viewHolder.videoPlayButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								playVideo(feed.url, feed);
							}
						});
			} else {
				viewHolder.videoPlayButton.setOnClickListener(null);
			}

			// Type 0 rows get the report dialog. Uploading rows hide the report icon and show
			// upload controls.
			switch (type) {
			case 0:
				viewHolder.reprotImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								reportVideoDialog(v.getContext());
							}
						});
				break;
			case FeedModel.TYPE_UPLOADING:
				viewHolder.reprotImageView.setVisibility(View.GONE);
				// Kept so that upload callbacks for another video can be told apart once this
				// holder is reused.
				viewHolder.guid = feed.video.guid;

				videoApplication.loadBitmapFromLocal(feed.video.guid,
						viewHolder.videoImageView);

				viewHolder.titleTextView.setText(feed.video.title);
				viewHolder.removeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeVideoDialog(feed, v.getContext());
					}
				});

				viewHolder.upStatusButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mVideo = feed.video;
								mUpStatusButton = viewHolder.upStatusButton;
								mTipUpload = viewHolder.tipUploadText;
								changeButtonText(feed.video, mUpStatusButton,
										viewHolder.uploadPauseImageView);
							}
						});

				initUpStatusButtonText(feed.video.status,
						viewHolder.upStatusButton,
						viewHolder.uploadPauseImageView);

				setProcessBar(feed.video.upProcess, viewHolder.upProgressBar,
						viewHolder.tipUploadText, viewHolder.upProgressLayout);

				// Registers a callback for this video's guid. View changes go through
				// uploadHandler messages rather than touching the views directly.
				videoApplication.setStatusCallBackListener(
						new VideoApplication.StatusCallBackListener() {

							@Override
							public void OnCallBackMessage(int action, int status,
									String guidString, String info) {
								YixiaLog.systemErr("OnCallBackMessage "
										+ action + ", " + status + ", " + guidString
										+ ", " + info);

								mVideo = feed.video;
								mTipUpload = viewHolder.tipUploadText;

								if (viewHolder.guid != null
										&& !viewHolder.guid.equals(feed.video.guid))
									return;
								switch (status) {
								case UtilityAdapter.STATUS_VIDEOSTATUSMSG_UPLOADPROCESSINFO: {
									// A finished upload removes the row. refresh is set to true
									// first because refreshData does nothing otherwise; the posted
									// Runnable then reloads page 1.
									if (feed.video.status == UtilityAdapter.STATUS_UPLOADSTATUS_FINISH) {
										feedAdapter.remove(feed);
										refresh = true;
										handler.post(refreshRunnable);
										break;
									}
									feed.video.hintText = info;

									if (mVideo != null) {
										mVideo = feed.video;
									}

									message = new Message();
									message.what = SET_UPLOAD_TIP;
									message.obj = viewHolder;
									Bundle bundle = new Bundle();
									bundle.putSerializable("video", feed.video);
									message.setData(bundle);
									uploadHandler.sendMessage(message);
									break;
								}
								case UtilityAdapter.STATUS_VIDEOSTATUSMSG_UPLOADPROGRESS:
									// info holds an integer percentage. An empty string is
									// ignored, since parsing it would throw.
									if (info.length() > 0) {
										feed.video.upProcess = Integer
												.valueOf(info);

										if (mVideo != null) {
											mVideo = feed.video;
										}

										message = new Message();
										message.what = SET_PROGRESS_STATUS;
										message.obj = viewHolder;
										Bundle bundle = new Bundle();
										bundle.putSerializable("video", feed.video);
										message.setData(bundle);
										uploadHandler.sendMessage(message);
									}
									break;
								case UtilityAdapter.STATUS_VIDEOSTATUSMSG_UPLOADSTATUSCHANGE:
									// info holds the new integer status; it is stored on the video
									// before the button is redrawn.
									if (info.length() > 0) {
										feed.video.status = Integer
												.valueOf(info);

										if (mVideo != null) {
											mVideo = feed.video;
										}

										message = new Message();
										message.what = SET_UPLOAD_STATUS;
										message.obj = viewHolder;
										Bundle bundle = new Bundle();
										bundle.putSerializable("video", feed.video);
										message.setData(bundle);
										uploadHandler.sendMessage(message);
									}
									break;
								default:
									break;
								}
							}
						}, feed.video.guid);
				break;

			default:
				break;
			}

			return convertView;

		}

		/**
		 * Builds a Video from the row's url, scid and title and opens the player with it.
		 */
		private void playVideo(String url, FeedModel feed) {
			Video v = new Video();
			v.url = url;
			v.scid = feed.scid;
			v.title = feed.title;

			Utils.startPlayActivity(getActivity(), v);

		}

		/**
		 * mUpStatusButton and mTipUpload are shared by all rows and point at the views of the row
		 * last clicked or last reported by a callback.
		 */
		private TextView mUpStatusButton;

		private TextView mTipUpload;

		/**
		 * Always shows the bar and fills in the optional text and layout.
		 */
		private void setProcessBar(int upProcess, ProgressBar bar,
				TextView text, RelativeLayout l) {

			bar.setProgress(upProcess);
			bar.setVisibility(View.VISIBLE);

			if (text != null)
				text.setText(upProcess + "％");

			if (l != null)
				l.setVisibility(View.VISIBLE);

		}

		/**
		 * Ignores zero or negative progress. The percentage text changes only while the shared
		 * mVideo is paused, using the shared mTipUpload.
		 */
		private void setProcessBar(int upProcess, ProgressBar bar,
				RelativeLayout l) {
			if (upProcess > 0) {
				bar.setProgress(upProcess);
				bar.setVisibility(View.VISIBLE);
				if (feedAdapter.mVideo != null
						&& feedAdapter.mVideo.status == UtilityAdapter.STATUS_UPLOADSTATUS_PAUSE) {
					mTipUpload.setText(upProcess + "％");
				}
			}
		}

		/**
		 * Message codes for uploadHandler. Only the first three change views; 3, 4 and 6 just read
		 * the data bundle, and 5 is never sent here.
		 */
		private static final byte SET_PROGRESS_STATUS = 0;
		private static final byte SET_UPLOAD_STATUS = 1;
		private static final byte SET_UPLOAD_TIP = 2;
		private static final byte SET_VIDEO_TITLE = 3;
		private static final byte SET_VIDEO_LENGTH = 4;
		private static final byte SET_VIDEO_CALL = 5;
		private static final byte SET_VIDEO_PUBLIC_TYPE = 6;

		/**
		 * Reused field, given a new Message for each upload callback.
		 */
		private Message message;

		private Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SET_PROGRESS_STATUS:
					Bundle bundle = msg.getData();
					ViewHolder holder = (ViewHolder) msg.obj;
					final Video video = (Video) bundle.getSerializable("video");
					setProcessBar(video.upProcess, holder.upProgressBar,
							holder.upProgressLayout);
					break;
				case SET_UPLOAD_STATUS:
					bundle = msg.getData();
					final Video statusVideo = (Video) bundle.getSerializable("video");
					holder = (ViewHolder) msg.obj;
					initUpStatusButtonText(statusVideo.status, holder.upStatusButton,
							holder.uploadPauseImageView);
					break;
				case SET_UPLOAD_TIP:
					bundle = msg.getData();
					final Video tipVideo = (Video) bundle.getSerializable("video");
					holder = (ViewHolder) msg.obj;

					holder.upProgressLayout.setVisibility(View.VISIBLE);

					// A non-empty hint takes the place of the percentage. Without a hint, progress
					// of 100 or more leaves the text unchanged.
					if (tipVideo.hintText.length() > 0) {
						holder.tipUploadText.setText(tipVideo.hintText);
					} else {
						if (tipVideo.upProcess < 100) {
							holder.tipUploadText.setText(tipVideo.upProcess + "％");
						}
					}
					break;
				case SET_VIDEO_TITLE:
					bundle = msg.getData();
					break;

				case SET_VIDEO_LENGTH:
					bundle = msg.getData();
					break;

				case SET_VIDEO_PUBLIC_TYPE:
					bundle = msg.getData();

					break;

				default:
					break;
				}
			}

		};

		/**
		 * Posted to handler when an upload finishes, so that the list reloads from page 1.
		 */
		Runnable refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				refreshData();
				
			}
		};

		// Counts down the remaining time once per second until the feed expires
		protected Handler leftTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				ViewHolder viewHolder = (ViewHolder) msg.obj;
				Bundle data = msg.getData();
				FeedModel feed = (FeedModel) data.getSerializable("feed");
				// A holder rebound to another feed ends this chain.
				if (feed.scid.equals(viewHolder.scid)) {
					// Seconds left, cut toward zero: with 1.5 s left this is 1, and with 0.5 s
					// left it is 0.
					long leftTime = (feed.finishTime * 1000L - new Date().getTime()) / 1000L;

					// Only a positive value keeps counting. At zero or below the row is removed,
					// and an empty adapter turns the footer into a tap-to-refresh prompt.
					if (leftTime != 0 && leftTime >= 0) {
						viewHolder.finishTimeTextView.setText(Utils
								.getLeftTimeString(leftTime));
						data.putSerializable("feed", feed);
						// A new message is needed because the Looper recycles the delivered one
						// after handleMessage returns.
						msg = obtainMessage(msg.what, viewHolder);
						msg.setData(data);
						this.sendMessageDelayed(msg, 1000);
					} else {
						FeedAdapter.this.remove(feed);

						if (FeedAdapter.this.getCount() < 1) {
							tapToRefresh();
						}
					}
				}
			}
		};

		/**
		 * NONE and PAUSE show the upload icon; the two waiting states show pause. FINISH changes
		 * only the text and leaves visibility and icon as they were. Other states change nothing.
		 */
		private void initUpStatusButtonText(int status, TextView button,
				ImageView imageView) {
			switch (status) {
			case UtilityAdapter.STATUS_UPLOADSTATUS_NONE:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.upload));
				imageView.setImageResource(R.drawable.upload_icon);
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_WAITLIVE:
			case UtilityAdapter.STATUS_UPLOADSTATUS_WAITUPLOAD:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.pause));
				imageView.setImageResource(R.drawable.pause_icon);
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_FINISH:
				button.setText(getString(R.string.share_setting_title));
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_PAUSE:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.continue_upload));
				imageView.setImageResource(R.drawable.upload_icon);
				break;
			default:
				break;
			}
		}

		private Video mVideo;

		/**
		 * Changes the job according to video.status and updates that status locally before any
		 * callback confirms it. NONE starts the job and sets sharing to all, WAITUPLOAD stops it,
		 * PAUSE restarts it, and WAITLIVE does nothing.
		 */
		private void changeButtonText(Video video, TextView upStatusButton,
				ImageView imageView) {
			switch (video.status) {
			case UtilityAdapter.STATUS_UPLOADSTATUS_WAITLIVE:
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_NONE:
				upStatusButton.setText(getString(R.string.pause));
				imageView.setImageResource(R.drawable.pause_icon);
				video.status = UtilityAdapter.STATUS_UPLOADSTATUS_WAITUPLOAD;
				VideoApplication.utilityAdapter.JobOperation(video.guid,
						UtilityAdapter.JOB_OPERATION_START, "");
				setPrivate(video.guid, false);
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_WAITUPLOAD:
				upStatusButton.setText(getString(R.string.continue_upload));
				imageView.setImageResource(R.drawable.upload_icon);
				// Uses the shared mTipUpload, which the click listener sets just before calling
				// this method.
				mTipUpload.setText(video.upProcess + "％");
				video.status = UtilityAdapter.STATUS_UPLOADSTATUS_PAUSE;
				VideoApplication.utilityAdapter.JobOperation(video.guid,
						UtilityAdapter.JOB_OPERATION_STOP, "");

				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_FINISH:
				upStatusButton.setText(getString(R.string.share_setting_title));
				break;
			case UtilityAdapter.STATUS_UPLOADSTATUS_PAUSE:
				upStatusButton.setText(getString(R.string.pause));
				imageView.setImageResource(R.drawable.pause_icon);
				video.status = UtilityAdapter.STATUS_UPLOADSTATUS_WAITUPLOAD;
				VideoApplication.utilityAdapter.JobOperation(video.guid,
						UtilityAdapter.JOB_OPERATION_START, "");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * On confirm, deletes the video job and removes the item both from the adapter and from
	 * feedList, which after a load may be a different list from the adapter's own.
	 */
	public void removeVideoDialog(final FeedModel feed, final Context mContext) {
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.hint))
				.setMessage(
						getString(R.string.alert_dialog_ok)
								+ getString(R.string.delete))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								VideoApplication.utilityAdapter.JobOperation(
										feed.video.guid,
										UtilityAdapter.JOB_OPERATION_DELETEVIDEO, "");

								feedAdapter.remove(feed);
								feedList.remove(feed);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Confirming only shows a success toast; no request is sent from here.
	 */
	public void reportVideoDialog(final Context mContext) {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.report_video_author)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								DialogUtil.toast(mContext,
										R.string.report_success);

							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * flag true sets sharing to OFF, and false sets it to ALL.
	 */
	private void setPrivate(String guid, boolean flag) {
		String shareType;
		if (flag) {
			shareType = UtilityAdapter.STATUS_VIDEOSTATUSMSG_OFF;
		} else {
			shareType = UtilityAdapter.STATUS_VIDEOSTATUSMSG_ALL;
		}

		VideoApplication.utilityAdapter.JobOperation(guid,
				UtilityAdapter.JOB_OPERATION_SETUPSHAREWITH, shareType);
	}

	/**
	 * Lets image tasks run again and redraws the rows, since images may have been skipped while
	 * paused.
	 */
	@Override
	public void onResume() {
		YixiaLog.systemErr("onResume is " + getChildFragmentManager());
		videoApplication.setExitTasksEarly(false);
		feedAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Tells the application to end image tasks early and flushes its cache.
	 */
	@Override
	public void onPause() {
		YixiaLog.systemErr("onPause is " + getChildFragmentManager());
		videoApplication.setExitTasksEarly(true);
		videoApplication.flushCache();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts only when the network is up and no check has run yet. The static flag is set as soon
	 * as the task starts, whatever its result.
	 */
	private void getNewVersion() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (!requestNewVersion) {
				GetNewVersionTask getNewVersionTask = new GetNewVersionTask(
						getActivity(), videoApplication);
				getNewVersionTask.execute();
				requestNewVersion = true;
			}
		}
	}
}

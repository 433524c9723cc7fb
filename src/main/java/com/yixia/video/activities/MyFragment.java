/*
 * Shows a user's profile in a pull-to-refresh list: a header with the user's counts and a follow
 * toggle, followed by that user's feed, fetched page by page from the server. On the signed-in
 * user's own profile, a refresh first reads local videos on a background task and keeps those
 * whose upload is below 100. It then starts the server feed, so server items are appended after
 * the local ones. Background tasks never touch the list directly; each posts a message whose what
 * code (0, 1, 5 or 7) and Boolean obj select a branch in the handler, which updates the adapter,
 * the page counter and the footer. Follow changes run through FollowTask, whose result code is
 * passed back into relation to rewire the checkbox.
 */
package com.yixia.video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.ArrayListExt;
import com.yixia.video.model.FeedModel;
import com.yixia.video.model.User;
import com.yixia.video.model.Video;
import com.yixia.video.utils.DateUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.FollowTask;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;

/**
 * Each FollowTask it starts reports back to it through setFollowResult.
 */
public class MyFragment extends BaseListFragment implements FollowTask.onFollowResult {
    private View layout;
    /**
     * Follow toggle inside saveButtonLayout. It is assigned only when viewing another user, and it
     * is reused by setFollowResult and by the dialog's cancel button.
     */
    private CheckBox checkBox;
    private FeedLoad feedLoad;
    /**
     * Most recent follow or unfollow task; each click replaces it, and onDestroy cancels only the
     * one held here.
     */
    private FollowTask followTask;
    /**
     * Last batch unpacked from a handler message, shared by the server and local branches.
     */
    private ArrayListExt<FeedModel> tempList;

    @Override
    public void onDestroy() {
        // The follow, feed and local video tasks are cancelled so their results are not
        // delivered to a destroyed fragment.
        if (followTask != null) followTask.cancel(true);
        if (feedLoad!= null) feedLoad.cancel(true);
        if (videoLocalLoad!= null) videoLocalLoad.cancel(true);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = View.inflate(getActivity(), R.layout.my, null);

        layout.findViewById(R.id.dropdown_imageview).setVisibility(View.GONE);

        setFragmentType(MY);
        setupTopViews(layout);
        getTitleTextView().setText(R.string.tab3);

        // The own profile gets a settings button; another user's profile gets a back button that
        // goes back through HeActivity.
        if (isSelf) {
            getTopLeftImageButton().setImageResource(R.drawable.setting_icon);
        } else {
            getTopLeftImageButton().setImageResource(R.drawable.back_icon);
        }

        getTopLeftImageButton().setOnClickListener(
            new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelf) {
                    Utils.startSettingActivity(v.getContext());
                } else {
                    HeActivity.heActivity.onBackPressed();
                }
            }
        });

        setOnCallShowFooterText(new onCallShowFooterText() {

            @Override
            public void onCallShowFooterText() {
                // The no-video toast appears only while the home pager's current item is index 2.
                if (HomeActivity.homeActivity.mPager.getCurrentItem() == 2) {
                    DialogUtil.toast(getActivity(), R.string.no_video_refresh, Toast.LENGTH_LONG);
                }
            }
        });

        setOnRefreshData(new onRefreshData() {
            @Override
            public void onRefreshData() {
                refreshData();
            }
        });

        return layout;
    }

    @Override
    public void refreshData() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale batch cannot
        // post a message into the new page-1 sequence.
        if (feedLoad!= null) feedLoad.cancel(true);
        if (videoLocalLoad!= null) videoLocalLoad.cancel(true);
        hasNext = false;
        // With page at 1, the handler clears the adapter and FeedLoad rebuilds the header on the
        // first result.
        page = 1;
        // The own profile starts with local videos, and the handler starts the server feed after
        // message 5 or 7. Other users go straight to the server feed.
        if (isSelf) {
            getVideoLocalData(true);
        } else {
            getData(true);
        }
    }

    private void loadListHeader(final User user) {
        // Stored so that FeedLoad, setFollowResult and the follow callbacks all work on this same
        // user.
        this.user = user;

        // Nick, follow toggle and title are set only for another user; on the own profile they
        // stay as the layout leaves them.
        if (!isSelf) {
            nickTextView.setText(user.nick);
            saveButtonLayout.setVisibility(View.VISIBLE);
            checkBox = (CheckBox) saveButtonLayout.findViewById(R.id.checkBox);
            relation(user.relation, saveButtonLayout, checkBox, user);
            getTitleTextView().setText(user.nick);
        }

        videoApplication.loadHeaderImage(getFragmentManager(), user.icon, userHeaderImageView);
        registerTextView.setText(user.getRegTimeNice());
        // Counts are turned into strings because TextView.setText(int) would read an int as a
        // string resource id.
        shareVideoTextView.setText(user.mediaCount+"");
        followTextView.setText(user.followCount+"");
        fansTextView.setText(user.fansCount+"");

        // Both rows open the same manage screen, with 0 and 1 passed as the mode.
        mListViewHeader.findViewById(R.id.save_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startManageSaveActivity(v.getContext(), user, 0);
            }
        });

        mListViewHeader.findViewById(R.id.remove_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startManageSaveActivity(v.getContext(), user, 1);
            }
        });
    }

    /**
     * Maps a relation code to the toggle. None, fans or any unknown code show it unchecked, and a
     * click follows; follow and friend show it checked, and a click asks before unfollowing. Each
     * call replaces the click listener, so calling it again with a new code rewires the toggle for
     * that state.
     */
    public void relation(int relation, View layout, final CheckBox checkBox, final User user) {
        switch (relation) {
            case User.RELATION_NONE:
            case User.RELATION_FANS:
                checkBox.setChecked(false);
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followTask = new FollowTask(v.getContext(), videoApplication, FollowTask.type_follow, user);
                        followTask.setFollowResult(MyFragment.this);
                        // The request carries the signed-in user's token and the target user's
                        // suid.
                        followTask.execute(new String[] {
                            videoApplication.user.token,
                            user.suid
                        });
                    }
                });
                break;
            case User.RELATION_FOLLOW:
                checkBox.setChecked(true);
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeFollowDialog(v.getContext(), user);
                    }
                });
                break;
            case User.RELATION_FRIEND:
                checkBox.setChecked(true);
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeFollowDialog(v.getContext(), user);
                    }
                });
                break;
            // RELATION_MYSELF hides the whole row and leaves the checkbox and its listener
            // untouched.
            case User.RELATION_MYSELF:
                layout.setVisibility(View.GONE);
                break;
            default:
                checkBox.setChecked(false);
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followTask = new FollowTask(v.getContext(), videoApplication, FollowTask.type_follow, user);
                        followTask.setFollowResult(MyFragment.this);
                        followTask.execute(new String[] {
                            videoApplication.user.token,
                            user.suid
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void setFollowResult(Integer result, int type) {
        // The Integer from the task is taken as the new relation code; e.g. a follow that returns
        // RELATION_FOLLOW leaves the box checked with the unfollow dialog attached.
        relation(result, saveButtonLayout, checkBox, user);
    }

    /**
     * A CompoundButton toggles itself before its click listener runs, so the box is already
     * unchecked when this dialog appears. The dialog is not cancelable, so it closes only through
     * its two buttons: either the unfollow task runs or the check is restored.
     */
    protected void removeFollowDialog(final Context context, final User user) {
        new AlertDialog.Builder(context).setMessage(R.string.remove_follow_text)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                followTask = new FollowTask(context, videoApplication, FollowTask.type_remove_follow, user);
                followTask.setFollowResult(MyFragment.this);
                followTask.execute(new String[] {
                    videoApplication.user.token,
                    user.suid
               });
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Puts back the checked state that the click removed.
                checkBox.setChecked(true);
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onResume() {
        YixiaLog.systemErr("my ....");
        // Every resume reloads from page 1.
        refreshData();
        super.onResume();
    }

    @Override
    public void getData(boolean isPullToRefresh) {
        // Starts a server fetch; the task reads the page and pageCount fields when it runs.
        feedLoad = new FeedLoad(isPullToRefresh);
        feedLoad.execute(new Integer[]{page});
    }

    @Override
    public void getData(Integer curpage, Integer pageCount, boolean isPullToRefresh) {
        feedLoad = new FeedLoad(isPullToRefresh);
        feedLoad.execute(new Integer[]{curpage,pageCount});
    }

    private void getVideoLocalData(boolean isPullToRefresh) {
        // The local load takes no arguments and always asks for every record.
        videoLocalLoad = new VideoLocalLoad(isPullToRefresh);
        videoLocalLoad.execute();
    }

    @Override
    public void isShowFooter(boolean show) {
        // Showing resets the footer to its loading look, undoing the no-video variant left by an
        // empty first page. The footer is added only if the list has none, so it is never added
        // twice. hasNext follows the footer's presence.
        if (show) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingTextView.setText(getString(R.string.loading_tips));
            footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
            footerLoadingRelativeLayout.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            footerLoadingRelativeLayout.findViewById(R.id.no_video_imageview).setVisibility(View.GONE);
            if (mListView.getFooterViewsCount() <= 0) {
                mListView.addFooterView(footerLoadingRelativeLayout);
            }
            hasNext = true;
        } else {
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(footerLoadingRelativeLayout);
            }
            hasNext = false;
        }
    }

    /**
     * Fetches one page of the user's server feed off the main thread. It reports what 0 with the
     * batch in the Bundle under "result", or what 1 when nothing came back. isPullToRefresh
     * travels as msg.obj so the handler knows whether to end the pull animation.
     */
    public class FeedLoad extends AsyncTask<Integer, Void, ArrayListExt<FeedModel>> {

        private boolean isPullToRefresh;

        public FeedLoad(boolean isPullToRefresh) {
            this.isPullToRefresh = isPullToRefresh;
        }
        @Override
        protected ArrayListExt<FeedModel> doInBackground(Integer... params) {
            if (!isCancelled()) {
                try {
                    // Uses the page and pageCount fields as they stand when the background work
                    // runs. Any exception yields null, which becomes message 1.
                    return httpService.userVideo(videoApplication.user.token, user.suid, page, pageCount, user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayListExt<FeedModel> result) {
            super.onPostExecute(result);

            if (result != null) {
                // The header is rebuilt only on the first page of a refresh.
                if (page == 1) {
                    loadListHeader(user);
                }
                Message m = handler.obtainMessage();
                m.what = 0;
                m.obj = isPullToRefresh;
                Bundle b = new Bundle();
                b.putSerializable("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } else {
                handler.sendMessage(handler.obtainMessage(1, isPullToRefresh));
            }
        }
    }

    /**
     * Reads the device's local video records as feed items, reporting what 5 with the batch or
     * what 7 on null, with isPullToRefresh as obj like FeedLoad.
     */
    private class VideoLocalLoad extends AsyncTask<Void, Void, ArrayListExt<FeedModel>> {

        private boolean isPullToRefresh;

        public VideoLocalLoad (boolean isPullToRefresh) {
            this.isPullToRefresh = isPullToRefresh;
        }
        @Override
        protected ArrayListExt<FeedModel> doInBackground(Void... params) {
            if (!isCancelled()) {
                // Page 1 with Integer.MAX_VALUE as the count asks for every local record in one
                // batch.
                return httpService.videoFromLocalWithFeed(1, Integer.MAX_VALUE,
                        VideoApplication.utilityAdapter);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayListExt<FeedModel> result) {
            super.onPostExecute(result);

            if (result != null) {
                Message m = handler.obtainMessage();
                m.what = 5;
                m.obj = isPullToRefresh;
                Bundle b = new Bundle();
                b.putSerializable("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } else {
                handler.sendMessage(handler.obtainMessage(7, isPullToRefresh));
            }
        }
    }

    private VideoLocalLoad videoLocalLoad;
    /**
     * Local items whose upload is still below 100. It is created in onCreate and cleared on page 1
     * before each refill.
     */
    private ArrayListExt<FeedModel> feedModelList;
    /**
     * Holds the video of the item currently checked by the local filter.
     */
    private Video localVideo;

    /**
     * Every sender puts a Boolean in obj, which the cast in handleMessage relies on. Messages run
     * on the thread whose Looper this handler was created on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isPullToRefresh = (Boolean)msg.obj;
            Bundle b = msg.getData();
            // Records whether a branch left the footer shown; if none did, the footer is removed
            // near the end of case 0.
            boolean hasFooterView = false;

            switch (msg.what) {
                case 0:
                    // For the own profile, case 5 already cleared the adapter and seeded it with
                    // unfinished local uploads, so server items are appended after them.
                    if (page == 1 && !isSelf) {
                        feedAdapter.clear();
                    }
                    tempList = (ArrayListExt<FeedModel>)b.getSerializable("result");
                    if (tempList != null && tempList.size() > 0) {
                        for (FeedModel feed : tempList) {
                            feedAdapter.add(feed);
                        }
                        // page advances only when a non-empty batch arrives.
                        page++;
                        isShowFooter(true);
                        hasFooterView = true;

                        // A short batch fetches the next page at once, and the break skips the
                        // timestamp and refresh-complete steps, leaving them to that later
                        // message. E.g. with pageCount 20 and 12 items on page 1, page becomes 2
                        // and page 2 is fetched. If that batch is empty, page 2 skips the no-video
                        // case, so isShowFooter(false) runs and hasNext becomes false.
                        if (tempList.size() < pageCount) {
                            getData(page, pageCount, true);
                            break;
                        }
                    } else {
                        // An empty first page with an empty adapter keeps the footer but swaps its
                        // loading layout for the no-video image and hides the header's textview.
                        // On the own profile, unfinished local items already in the adapter
                        // prevent this.
                        if (page == 1 && feedAdapter.getCount() < 1) {
                            isShowFooter(true);
                            hasFooterView = true;
                            footerLoadingRelativeLayout.findViewById(R.id.layout).setVisibility(View.GONE);
                            footerLoadingRelativeLayout.findViewById(R.id.no_video_imageview).setVisibility(View.VISIBLE);
                            mListViewHeader.findViewById(R.id.textview).setVisibility(View.GONE);
                        }
                    }

                    if (!hasFooterView) isShowFooter(false);

                    // The last-updated time is stamped on each server result that reaches this
                    // point and on each failure.
                    mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

                    if (isPullToRefresh) {
                        mPullToRefreshView.onRefreshComplete();
                    }

                    stopRefreshImage();
                    break;
                case 1:

                    // A failed fetch ends the pull animation, removes the footer and sets hasNext
                    // to false. Items already in the adapter stay.
                    mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

                    if (isPullToRefresh) {
                        mPullToRefreshView.onRefreshComplete();
                    }

                    isShowFooter(false);
                    stopRefreshImage();

                    break;
                case 5:
                    // page is 1 after refreshData, so both the adapter and feedModelList start
                    // empty before local items are added.
                    if (page == 1) {
                        feedAdapter.clear();
                        feedModelList.clear();
                    }

                    b = msg.getData();
                    tempList = (ArrayListExt<FeedModel>)b.getSerializable("result");

                    // keep only local videos whose upload has not finished
                    for (int i = 0; i <tempList.size(); i++) {
                        localVideo = tempList.get(i).video;
                        if (localVideo.upProcess < 100) {
                            feedModelList.add(tempList.get(i));
                         }
                    }

                    if (feedModelList != null && feedModelList.size() > 0) {
                       for (FeedModel feed : feedModelList) {
                           feedAdapter.add(feed);
                       }
                    }
                    // The server feed is requested with the same isPullToRefresh; its case 0
                    // appends without clearing because isSelf is true.
                    if (page == 1) {
                        getData(isPullToRefresh);
                    }
                    break;
                case 7:
                    // The local list could not be read: the server feed follows as after an empty
                    // local list.
                    if (page == 1) {
                        feedAdapter.clear();
                        getData(isPullToRefresh);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any local load started from onResume can reach case 5 and write
        // into it.
        feedModelList = new ArrayListExt<FeedModel>();
    }
}

/*
 * Runs a follow or unfollow request for one user off the UI thread and shows a loading dialog
 * while it runs; cancelling that dialog cancels the task. When the request ends, it shows a toast
 * and passes either the new relation or the previous one to the listener set with setFollowResult.
 * That listener must be set before the task finishes, or neither the toast nor the result appears.
 */
package com.yixia.video.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.video.views.ProgressDialogLoading;
import com.yixia.videoeditor.nyx.R;

public class FollowTask extends AsyncTask<String, Void, Integer> {
    public static final int type_follow = 0;
    public static final int type_remove_follow = 1;

    /**
     * Static, so all tasks share the context of the most recently constructed one, and the result
     * toasts use it.
     */
    private static Context mContext;
    private User user;
    private ProgressDialogLoading progressDialogLoading;
    private VideoApplication mVideoApplication;
    private onFollowResult followResult;
    private int followType;

    public FollowTask(Context context, VideoApplication videoApplication, int type, User user) {
        this.user = user;
        this.followType = type;
        this.mVideoApplication = videoApplication;
        mContext = context;
        progressDialogLoading = new ProgressDialogLoading(context, context.getString(R.string.operation_ing));
        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Expects at least two params, the auth token and then the target suid; fewer throws an
        // index error. Returns -1 when cancelled before starting or when the type matches neither
        // constant.
        String auth_token = params[0];
        String to_suid = params[1];
        if (!isCancelled()) {
            if (followType == type_follow) {
                return mVideoApplication.httpService.follow(auth_token, to_suid);
            } else if (followType == type_remove_follow) {
                return mVideoApplication.httpService.removeFollow(auth_token, to_suid);
            }
        }
        return -1;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        if (progressDialogLoading != null) {
            progressDialogLoading.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (!isCancelled()) {
            if (progressDialogLoading != null) {
                progressDialogLoading.dismiss();
            }
            if (followResult != null) {
                // Any value of 0 or more counts as success and is passed on as the new relation.
                if (result > -1) {
                    if (followType == type_follow)
                        DialogUtil.toast(mContext, R.string.save_success);
                    else
                        DialogUtil.toast(mContext, R.string.remove_follow_success);
                    followResult.setFollowResult(result, followType);
                } else {
                    DialogUtil.toast(mContext, R.string.operation_error);
                    // On failure the listener gets the user's current relation, so its view can
                    // return to the state before the tap.
                    followResult.setFollowResult(user.relation, followType);
                }
            }
            super.onPostExecute(result);
        }
    }

    public onFollowResult getFollowResult() {
        return followResult;
    }

    public void setFollowResult(onFollowResult followResult) {
        this.followResult = followResult;
    }

    public interface onFollowResult {
        void setFollowResult(final Integer result, int followType);
    }

}

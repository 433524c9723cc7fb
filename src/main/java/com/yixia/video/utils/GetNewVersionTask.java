/*
 * Asks the server on a background thread for the latest app version and offers an update dialog
 * when the server's version code is higher than the installed one or the update is forced. Only
 * the three-argument constructor creates a loading dialog. With isFromCheckNew true the update
 * dialog always appears, and a latest-version note is shown when nothing is newer; otherwise the
 * update dialog needs Wi-Fi. The fetched Version is kept in a field that the dialog's buttons read
 * later to decide whether to end the app.
 */
package com.yixia.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.Version;
import com.yixia.video.views.ProgressDialogLoading;
import com.yixia.videoeditor.nyx.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class GetNewVersionTask extends AsyncTask<String, Void, Version> {
    private Context mContext;
    /**
     * The builder is static and shared by all instances. Each task keeps its own version and
     * update address, which its dialog's buttons read.
     */
    private static AlertDialog.Builder updateAlertDialog;
    private Version version;
    private String updateUrl;
    private int versionCode;
    private String versionName;
    private PackageInfo pinfo;
    private HttpURLConnection connection;
    private VideoApplication mVideoApplication;
    private boolean isFromCheckNew;
    private ProgressDialogLoading progressDialogLoading;
    private boolean isManualCheckUpdate;
    private boolean debug;

    /**
     * Creates no loading dialog, so this form runs without one.
     */
    public GetNewVersionTask(Context context, VideoApplication videoApplication) {
        this.mVideoApplication = videoApplication;
        mContext = context;
        try {
            //初始化版本自动更新
            pinfo = mVideoApplication.pinfo;
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
            ApplicationInfo appInfo = pinfo.applicationInfo;
            // A version code below Constants.DEBUG_VERSIONCODE turns logging on, and
            // FLAG_DEBUGGABLE in the app flags sets debug.
            if (versionCode < Constants.DEBUG_VERSIONCODE) {
                YixiaLog.setLog(true);
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                debug = false;
            } else {
                debug = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GetNewVersionTask(Context context, VideoApplication videoApplication, boolean isFromCheckNew) {
        this.isFromCheckNew = isFromCheckNew;
        this.mVideoApplication = videoApplication;
        mContext = context;

        // The field is always null at this point, so each task makes its own loading dialog.
        if (progressDialogLoading == null) {
            progressDialogLoading = new ProgressDialogLoading(mContext, mContext.getString(R.string.check_update_progress_tip));
        }
        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog closes it and cancels the task; doInBackground
                // then returns null if it has not yet started its request.
                if (progressDialogLoading != null) {
                    progressDialogLoading.dismiss();
                }
                if (!isCancelled()) {
                    cancel(true);
                }
            }
        });
        try {
            //初始化版本自动更新
            pinfo = mVideoApplication.pinfo;
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
            ApplicationInfo appInfo = pinfo.applicationInfo;
            if (versionCode < Constants.DEBUG_VERSIONCODE) {
                YixiaLog.setLog(true);
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                debug = false;
            } else {
                debug = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Version doInBackground(String... params) {
        if (isCancelled()) {
            return null;
        } else {
        	// Device details go into one comma-separated key=value string, which is URL-encoded as
        	// UTF-8 before it is sent.
        	String infoString = "versionName="+versionName+",channel="+Version.oem+",network="+NetworkUtil.getNetwork(mContext)+",model="+DeviceUtil.getDeviceModel()+",deviceId="+DeviceUtil.getDeviceId(mContext)+",imei="+DeviceUtil.getIMEI(mContext)+",manufacturer="+DeviceUtil.getManufacturer()+",releaseVersion="+DeviceUtil.getReleaseVersion()+",resolution="+DeviceUtil.getResolution(mContext)+",sdkVersion="+DeviceUtil.getSDKVersion();
            try {
                // A token is sent only when a user is logged in. Any exception leaves version
                // null, which onPostExecute treats as no update.
                version = mVideoApplication.httpService.version(mVideoApplication.user != null ? mVideoApplication.user.token : null, mContext.getString(R.string.os), VideoApplication.getInstance().getString(R.string.os), "new_yixia", URLEncoder.encode(infoString, "utf8"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return version;
        }
    }

    @Override
    protected void onCancelled() {
        if (connection != null) {
            connection.disconnect();
        }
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
    protected void onPostExecute(Version result) {
        // Dismissed before the cancel check, so the loading dialog closes in every case that
        // reaches this point.
        if (progressDialogLoading != null) {
            progressDialogLoading.dismiss();
        }
        if (!isCancelled()) {
            // Example: with 120 installed, server 121 shows the update; server 120 with force set
            // also shows it; server 119 without force does not.
            if (result != null && (isNewVersion(result.ver) || result.force)) {
                mVideoApplication.version = result;
                // 获取更新的地址
                updateUrl = result.location;
                if (isFromCheckNew) {
                    updateDialog(mContext);
                } else if (NetworkUtil.isWifiNetworkAvailable(mContext)) {
                    updateDialog(mContext);
                }
            } else {
                // 没有任何更新的处理方法
                if (isFromCheckNew) {
                    // Only a manual check tells the user that the installed version is the latest;
                    // an automatic check stays silent.
                    lastestDialog();
                }
            }
        }
        super.onPostExecute(result);
    }

    // 判断是否是新版本
    private boolean isNewVersion(int serverVersionCode) {
        // Strictly greater, so an equal version code is not new.
        if (serverVersionCode > versionCode)
            return true;
        else
            return false;
    }

    private void lastestDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(R.string.latest_version).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void updateDialog(final Context c) {
        // A new builder is made on each call and stored in the shared static field before its
        // buttons are set.
        updateAlertDialog = new AlertDialog.Builder(mContext);
        updateAlertDialog.setTitle(R.string.latest_version_if_update);
        if (version != null && StringUtil.isNotEmpty(version.text))
            updateAlertDialog.setMessage(version.text);

        updateAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // With a forced update, cancelling the dialog or pressing either button ends the
                // app, so the old version cannot stay in use.
                if (version.force) {
                    VideoApplication.getInstance().finishApp();
                }
            }
        });

        // The positive button only closes the dialog; the negative one opens updateUrl.
        updateAlertDialog.setPositiveButton(R.string.check_update_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (version.force) {
                    VideoApplication.getInstance().finishApp();
                }
            }
        }).setNegativeButton(R.string.check_update_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUpdateWindow(updateUrl, c);
                dialog.dismiss();
                if (version.force) {
                    VideoApplication.getInstance().finishApp();
                }
            }
        });
        // Needs mContext to be an Activity, or the cast throws; no dialog is shown if that
        // Activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
            updateAlertDialog.show();
        }
    }

    private void openUpdateWindow(String updateurl, Context c) {
        // Opens only a non-empty address, handing it to an app that handles ACTION_VIEW for that
        // URI.
        if (StringUtil.isNotEmpty(updateurl)) {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateurl)));
        }
    }

}

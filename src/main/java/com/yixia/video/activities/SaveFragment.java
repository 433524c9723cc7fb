/*
 * Builds the saved-videos list screen on top of BaseListFragment. onCreateView inflates the
 * layout, marks the fragment as the SAVE type, sets up the title bar and builds a sort popup
 * before returning the view. The top-left button opens the manage-saved screen for the current
 * user. Tapping the title area shows the popup, whose two rows set orderType to 0 or 1 and call
 * refreshData. A footer callback shows a toast only while the home pager is on page index 1.
 */
package com.yixia.video.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.views.PopupWindowsExt;
import com.yixia.videoeditor.nyx.R;

public class SaveFragment extends BaseListFragment {

	private LinearLayout orderLinearLayout;

	private LinearLayout orderListLinearLayout;

	private PopupWindowsExt orderPopupWindow;

	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The layout field must be assigned here before orderPopup runs, since orderPopup looks up
		// the title area through it.
		layout=(LinearLayout) inflater.inflate(R.layout.save, null);
		layout.findViewById(R.id.dropdown_imageview)
				.setVisibility(View.VISIBLE);
		// 设置类型
		setFragmentType(SAVE);
		// Top views must be set up before getTitleTextView and initTtile use the title widgets.
		setupTopViews(layout);
		getTitleTextView().setText(R.string.tab2);
		initTtile();

		orderPopup(inflater);
		// 回调显示提示
		setOnCallShowFooterText(new onCallShowFooterText() {
			@Override
			public void onCallShowFooterText() {
				// 选择现在为第二个
				if (HomeActivity.homeActivity.mPager.getCurrentItem() == 1) {
					DialogUtil.toast(getActivity(),
							R.string.no_video_refresh,
							Toast.LENGTH_LONG);
				}
			}
		});
		return layout;
	}

	public void initTtile() {
		getTopLeftImageButton().setImageResource(R.drawable.save_video_icon);
		getTopLeftImageButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.startManageSaveActivity(view.getContext(), videoApplication.user, 0, true);
			}
		});
	}

	@SuppressLint("InflateParams")
	public void orderPopup(LayoutInflater inflater) {
		orderListLinearLayout=(LinearLayout) inflater.inflate(R.layout.category_dialog,
				null);
		ImageView closePopupWindows=(ImageView) orderListLinearLayout.findViewById(
				R.id.close_popupwindow);
		closePopupWindows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				orderPopupWindow.dismiss();
			}
		});
		final RelativeLayout videoStopTimeRelativeLayout = (RelativeLayout) orderListLinearLayout.findViewById(R.id.video_stop_time_layout);
		final RelativeLayout videoShareTimeRelativeLayout = (RelativeLayout) orderListLinearLayout.findViewById(R.id.video_share_time_layout);
		//上传时间点击操作
		videoShareTimeRelativeLayout.setBackgroundResource(R.drawable.upload_dailog_selected);
		videoShareTimeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				videoStopTimeRelativeLayout.setBackgroundResource(R.drawable.upload_dialog_bg);
				view.setBackgroundResource(R.drawable.upload_dailog_selected);
				orderPopupWindow.dismiss();
				// orderType is set before refreshData so the reload uses the new order: 0 here, 1
				// for the stay-time row.
				orderType=0;
				refreshData();
			}
		});
		//视频停留时间点击操作
		videoStopTimeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				videoShareTimeRelativeLayout.setBackgroundResource(R.drawable.upload_dialog_bg);
				view.setBackgroundResource(R.drawable.upload_dailog_selected);
				orderPopupWindow.dismiss();
				orderType=1;
				refreshData();
			}
		});
		
		// The listeners above read orderPopupWindow only when clicked, so it can be created after
		// them.
		orderPopupWindow=new PopupWindowsExt(getActivity(),
				orderListLinearLayout);
		orderLinearLayout=(LinearLayout) layout.findViewById(
				R.id.title_layout);
		orderLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				orderPopupWindow.showInCenter(view);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}

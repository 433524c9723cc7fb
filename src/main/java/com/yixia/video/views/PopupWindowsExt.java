package com.yixia.video.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yixia.videoeditor.nyx.R;

/**
 * A PopupWindow over a content view (the order and upload menus). It takes focus, a touch
 * outside or back closes it, and it opens with style PopupAnimation.
 */
public class PopupWindowsExt extends PopupWindow {

	private View contentView;

	public PopupWindowsExt(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 需要背景，点外面才能关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.PopupAnimation);
	}

	/** 在 anchor 下方，水平居中 **/
	public void showInCenter(View anchor) {
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int xoff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
		showAsDropDown(anchor, xoff, 0);
	}

	/** 在 anchor 下方，左边对齐 **/
	public void showInLeft(View anchor) {
		showAsDropDown(anchor, 0, 0);
	}
}

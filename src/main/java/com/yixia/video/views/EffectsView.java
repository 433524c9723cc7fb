/*
 * Builds a strip of selectable effect items. Each setupEffectViews overload clears the strip and
 * inflates one item per entry, tagging its RotateImageView with the entry's index. Adding an item
 * through addView(View, LayoutParams) makes this view the image's click listener. Once
 * enableOnClick has been called, a click moves the highlighted background from the previous tag to
 * the clicked one and reports the new index to the EffectEventListener. setDegree rotates the
 * images collected by the resource-list overload and then reapplies the highlight.
 */
package com.yixia.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.nyx.R;

import java.util.ArrayList;

public class EffectsView extends LinearLayout implements android.view.View.OnClickListener {

	public static interface EffectEventListener {
		public void onEffectChangeSelected(RotateImageView view ,int selected);
	}

	private Context context;
	/**
	 * Index tag of the highlighted item; -1 means none, and each setupEffectViews call resets it.
	 */
	private int selectedEffectViewTag = -1;
	/**
	 * Filled only by setupEffectViews(ArrayList), so setDegree rotates nothing for items from the
	 * no-argument overload.
	 */
	private ArrayList<RotateImageView> effectImageViews = new ArrayList<RotateImageView>();
	private boolean bEnableClicked = false;

	private int[] effectImageDrawables = { R.drawable.icon_effect_0,
			R.drawable.icon_effect_1,
			R.drawable.icon_effect_2,
			R.drawable.icon_effect_3,
			R.drawable.icon_effect_4,
			R.drawable.icon_effect_5,
			R.drawable.icon_effect_6,
			R.drawable.icon_effect_7,
			};

	private int[] effectNames = { 
			R.string.filter_name_0,
			R.string.filter_name_1,
			R.string.filter_name_2,
			R.string.filter_name_3,
			R.string.filter_name_4,
			R.string.filter_name_5,
			R.string.filter_name_6,
			R.string.filter_name_7,
			};

	private EffectEventListener effectEventListener = null;
	
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
	}
	
	/**
	 * Every child added through this overload must contain a view with id image_view, or the call
	 * below throws. Both setupEffectViews loops reach it because they pass this layout's own
	 * LayoutParams type.
	 */
	public void addView(View child, LayoutParams params) {
		super.addView(child, params);
		ImageView imageView = (ImageView) child.findViewById(R.id.image_view);
		imageView.setOnClickListener(this);
	}

	public EffectsView(Context context) {
		super(context);
		this.context = context;
	}

	public EffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void enableOnClick() {
		this.bEnableClicked = true;
	}

	public void disableOnClick() {
		this.bEnableClicked = false;
	}

	@Override
	public void onClick(View v) {
		
		if (!bEnableClicked) {
			return;
		}
		RotateImageView view = (RotateImageView) v ;
		// The tag is the index set in setupEffectViews; clicking the item that is already selected
		// returns here without calling the listener.
		int which = (Integer) v.getTag();
		if (which == this.selectedEffectViewTag) {
			return;
		}

		if (this.selectedEffectViewTag != -1) {
			this.setUnselected(selectedEffectViewTag);
		}
		setSelected(which);
		selectedEffectViewTag = which;

		// 回调外面的方法
		if (this.effectEventListener != null) {
			this.effectEventListener.onEffectChangeSelected(view ,this.selectedEffectViewTag);
		}
	}

	public void setEffectEventListener(EffectEventListener l) {
		this.effectEventListener = l;
	}

	public void setSelected(int which) {
		// findViewWithTag compares with equals, so the boxed index matches the Integer tag. Item
		// tags start at 0, so -1 (which setDegree passes when nothing is selected) matches no
		// item; hence the null check.
		RotateImageView imageView = (RotateImageView)findViewWithTag(which);
		if ( imageView != null ) 
			imageView.setBackgroundResource( R.drawable.effect_item_pressed);
	}

	public void setUnselected(int which) {
		((RotateImageView)findViewWithTag(which)).setBackgroundResource(R.color.transparent);
	}
	
	/**
	 * 添加效果列表组件
	 */
	public void setupEffectViews() {
		// 先删除先有的效果
		removeAllViews();
		selectedEffectViewTag = -1;

		// 添加所有的特效
		for (int i = 0; i < effectImageDrawables.length; i++) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.effects_preview_item, null);
			EffectsView.LayoutParams params = new EffectsView.LayoutParams(
					EffectsView.LayoutParams.WRAP_CONTENT,
					EffectsView.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 10;

			// effectNames is read with the same i, so it needs at least as many entries as
			// effectImageDrawables. That array only fixes the item count here, since none of its
			// drawables is applied.
			TextView textView = (TextView) view.findViewById(R.id.text_view);
			textView.setText(context.getString(effectNames[i]));
			RotateImageView imageView = (RotateImageView) view
					.findViewById(R.id.image_view);
			
			
			// 设置序号
			imageView.setTag(i);
			// 添加到容器中
			addView(view, params);
		}
	}
	
	public void setupEffectViews(ArrayList<Integer> systemResourceIds) {
		// 先删除先有的效果
		removeAllViews();
		selectedEffectViewTag = -1;
		effectImageViews.clear();

		// 添加所有的特效
		for (int i = 0; i < systemResourceIds.size(); i++) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.effects_priview_item_without_text, null);
			EffectsView.LayoutParams params = new EffectsView.LayoutParams(
					EffectsView.LayoutParams.WRAP_CONTENT,
					EffectsView.LayoutParams.WRAP_CONTENT);

			RotateImageView imageView = (RotateImageView) view
					.findViewById(R.id.image_view);
			// Each id becomes the item's image, and its position in the list becomes the tag
			// reported to the listener.
			imageView.setImageResource( systemResourceIds.get(i) );
			// 设置序号
			imageView.setTag(i);
			effectImageViews.add(imageView);
			// 添加到容器中
			addView(view, params);
		}
	}

	public void setDegree(int degree) {
		for (int i = 0; i < effectImageViews.size(); i++) {
			RotateImageView imageView = effectImageViews.get(i);
			imageView.setDegree(degree);
		}
		
		// Reapplies the highlight after the rotation so the selected item stays marked.
		setSelected( this.selectedEffectViewTag );

	}
}

/*
 * Stacks an ImageView and a TextView in one RelativeLayout, both built from this view's XML
 * attributes. The image is centered vertically and the white 10sp text horizontally; setSrc and
 * setText update each part.
 */
package com.yixia.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageTextView extends RelativeLayout {
	private ImageView mImageView;
	private TextView mTextView;
	private LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
	private LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 

	public ImageTextView(Context context, AttributeSet atts) {
		super(context, atts);
		mImageView = new ImageView(context, atts);
		
		// 设置ImageView 的 layout
		imageParams.addRule(  RelativeLayout.CENTER_VERTICAL ); 
		mImageView.setLayoutParams(imageParams);
		
		
		mTextView = new TextView(context, atts);
		
		textParams.addRule( RelativeLayout.CENTER_HORIZONTAL ); 
		mTextView.setLayoutParams(textParams);
		mTextView.setTextSize(10);
		mTextView.setTextColor(0xFFFFFFFF);
		
		addView(mImageView);
		addView(mTextView);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Applies the visibility to both children as well as to the layout itself.
		mTextView.setVisibility(visibility);
		mImageView.setVisibility(visibility);
		super.setVisibility(visibility);
	}
	
	public void setSrc(int src) {
		mImageView.setImageResource(src);
	}
	
	
	public void setText(String text) {
		mTextView.setText(text);
	}
}

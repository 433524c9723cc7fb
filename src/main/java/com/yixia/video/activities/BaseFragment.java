/*
 * Base fragment that, on creation, keeps the application singleton and its HTTP service in
 * protected fields for subclasses. It offers helpers to find and change a title text view and two
 * title image views inside a subclass's layout. It also reports each pause and resume of the host
 * activity to MobclickAgent. setupTopViews must run on a view holding those ids before any title
 * getter or setter is used.
 */
package com.yixia.video.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.service.HttpService;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;

public class BaseFragment extends Fragment {

	protected VideoApplication videoApplication;
	protected HttpService httpService;
	private TextView mTitleTextView;
	private ImageView mTitleLeftImageButton;
	private ImageView mTitleRightImageButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YixiaLog.systemErr("BaseFragment oncreate ...");
		videoApplication = VideoApplication.getInstance();
		// httpService is copied once here, so subclasses see null in this field until onCreate has
		// run.
		httpService = videoApplication.httpService;
	}

	
	/**
	 * Looks up the three title views by id inside the given view; an id absent from that layout
	 * leaves its field null, and the matching setter below then throws NullPointerException.
	 */
	protected void setupTopViews(View view){
		mTitleTextView = (TextView) view.findViewById(R.id.page_title_text);
		mTitleLeftImageButton = (ImageView) view.findViewById(R.id.left_imageview);
		mTitleRightImageButton = (ImageView) view.findViewById(R.id.right_imageview);
	}
	
	//==================================================//
	//  Title TextView's Method
	//==================================================//
	protected TextView getTitleTextView(){
		return mTitleTextView;
	}
	
	protected void setTitleText(int resId){
		mTitleTextView.setText(resId);
	}
	
	protected void setTitleText(String text){
		mTitleTextView.setText(text);
	}
	
	//==================================================//
	//  Title left ImageButton
	//==================================================//
	protected ImageView getTopLeftImageButton(){
		return mTitleLeftImageButton;
	}
	protected void setTopLeftImageButton(int resId){
		mTitleLeftImageButton.setImageResource(resId);
	}
	
	//==================================================//
	//  Title Right ImageButton
	//==================================================//
	protected ImageView getTopRightImageButton(){
		return mTitleRightImageButton;
	}
	protected void setTopRightImageButton(int resId){
		mTitleRightImageButton.setImageResource(resId);
	}
		
	/**================================================**/
	//            友盟统计增加fragment页面的统计功能
	/**================================================**/
	@Override
	public void onPause() {
		// MobclickAgent is told of the pause before the superclass handler runs, and onResume
		// below mirrors this, so each visible span of the fragment is counted against its
		// activity.
		MobclickAgent.onPause(getActivity());
	    super.onPause();
	}


	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
	    super.onResume();
	}


}

/*
 * Help screen that pages through three help images in a gallery, with a row of ImageTextView dots
 * showing the current page. ImageAdapter serves one image per entry of pageIndexs, sized to the
 * application's width and height. Selecting a page enlarges its dot and labels it with its 1-based
 * number. On the last page, lifting a finger without a rightward drag of more than 3 pixels closes
 * the screen. A rightward drag is passed to the gallery so it can go back.
 */
package com.yixia.video.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.views.ImageTextView;
import com.yixia.video.views.MyFocusGallery;
import com.yixia.videoeditor.nyx.R;

public class HelpActivity extends YixiaBaseActivity {
	
	private boolean isBack ;
	private MyFocusGallery myFocusGallery;
	private RelativeLayout.LayoutParams params;
	private VideoApplication videoApplication;
	
	/**
	 * pageIndexs and helpImageResIds are parallel, one entry per page. getCount uses
	 * pageIndexs.length, so helpImageResIds needs at least as many entries or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Integer[] pageIndexs = { 
			R.id.page_index , 
			R.id.page_index2 , 
			R.id.page_index3
	};
	/**
	 * Filled in onCreate from pageIndexs in the same order, so dot i stands for gallery position
	 * i.
	 */
	private ImageTextView[] imageTextViews = new ImageTextView[pageIndexs.length];
	
	private Integer[] helpImageResIds = { 
			R.drawable.help_1, 
			R.drawable.help_2, 
			R.drawable.help_3
	};
	
	/**
	 * X of the last ACTION_DOWN on the final page, kept between events so ACTION_UP can measure
	 * the drag.
	 */
	private float positonX ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initApplication();
		
		for (int i = 0; i < imageTextViews.length; i++) {
			imageTextViews[i] = (ImageTextView) findViewById(pageIndexs[i]);
		}
		myFocusGallery = (MyFocusGallery) findViewById(R.id.focusGallery);
		myFocusGallery.setAdapter(new ImageAdapter(this));
		myFocusGallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both checks apply only while the last page is selected; on other pages the
				// listener returns false and the gallery handles the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN && myFocusGallery.getSelectedItemPosition() == myFocusGallery.getCount()-1){
					positonX = event.getX();
				}
				if(event.getAction() == MotionEvent.ACTION_UP && myFocusGallery.getSelectedItemPosition() == myFocusGallery.getCount()-1){
					float moveX = event.getX();
					float offsetX = moveX - positonX;
					// E.g. down at x 100 and up at 110 gives offset 10, more than 3, so the
					// gallery keeps the gesture; up at 50 gives -50 and the screen closes, as does
					// a plain tap.
					if(offsetX > 3){
						return false;
					}else{
						// 最后一页上未向右滑动时关闭帮助页
						finish();
						return true;
					}
				}
				return false;
			}
		});
		
		myFocusGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == myFocusGallery.getSelectedItemPosition()){
					isBack = true;
				}else{
					isBack = false;
				}
				// E.g. position 1 turns the second dot big with text "2" and clears the other two.
				for(int i = 0 ; i < imageTextViews.length ; i++){
					if(i == position){
						imageTextViews[i].setSrc(R.drawable.big_dot);
						imageTextViews[i].setText(""+(position+1));
					}else{
						imageTextViews[i].setSrc(R.drawable.small_dot);
						imageTextViews[i].setText("");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	private void initApplication(){
		// The cast throws ClassCastException unless the app's Application is a VideoApplication;
		// getView reads width and height from it.
		videoApplication = (VideoApplication)getApplication();
	}
	
	public class ImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return pageIndexs.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder viewHolder;
	    	// Rows are inflated once and their ImageView is cached in a ViewHolder tag; recycled
	    	// views reuse that holder instead of searching again.
	    	if(convertView == null){
	    		convertView = LayoutInflater.from(mContext).inflate(R.layout.help_item, null);
	    		viewHolder = new ViewHolder(convertView);
	    		convertView.setTag(viewHolder);
	    	}else{
	    		viewHolder = (ViewHolder)convertView.getTag();
	    	}
	    	
	        
	        // The shared params field is taken from each row in turn, and its width and height are
	        // overwritten with the application's dimensions on every call.
	        params = (RelativeLayout.LayoutParams)viewHolder.helpItemImageView.getLayoutParams();
			params.width = videoApplication.width;
			params.height = videoApplication.height;
			
			viewHolder.helpItemImageView.setImageResource(helpImageResIds[position]);
	        return convertView;
	    }
	    
	    
	    private class ViewHolder {
			public ImageView helpItemImageView;
			
			public ViewHolder(View view){
				helpItemImageView = (ImageView) view.findViewById(R.id.help_item_imageview);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	
	
}

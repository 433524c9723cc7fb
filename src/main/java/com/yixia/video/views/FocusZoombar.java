/*
 * Draws a draggable thumb bitmap over the height of the zoom track bitmap and turns its vertical
 * position into a zoom level. Touch down and move store the coordinates, request a redraw and call
 * updateProgress, which maps y to a level from 1 to range and reports changes. onDraw clamps y
 * into the track before drawing the thumb. Levels depend on step and range, which setProgressRange
 * sets.
 */
package com.yixia.video.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yixia.videoeditor.nyx.R;

/**
 * 变焦缩放
 */
public class FocusZoombar extends ImageView implements View.OnTouchListener
{
	
	// 自定义变焦缩放进度监听事件的接口
	public static interface FocusZoombarChangeListener {
		public abstract void onZoomChange(int level);
	}
	
	private Bitmap zoomIndicatorBmp = null; // 缩放图案
	
	private float x = 0; 
	private float y = 0; 

	private float thumbWidth  = 0;
	private float thumbHeight = 0; 
	private float width = 0;
	private float curPostion = 0;
	private int  progressRange = 0; 
	private float step = 0; 
	private int range = 0;
	private int controlWidth = 0;
	private int controlHeight = 0;
	private int progress = 0;
	private float thumbDrawX = 0;
	
	private Paint paint = new Paint();
	
	FocusZoombarChangeListener zoomChangeListener = null; 
	public FocusZoombar(Context context, AttributeSet atts)	{
		super(context, atts);
		
		zoomIndicatorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_indicator);
		// 获取可视化控制条的高宽
		Bitmap zoomTrackBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.zoom_track);
		controlHeight = zoomTrackBmp.getHeight(); 
		controlWidth = zoomTrackBmp.getWidth();
		
		// Starts the thumb at the bottom; onDraw clamps this to controlHeight minus thumbHeight.
		y = controlHeight;
		
		thumbWidth = zoomIndicatorBmp.getWidth();
		thumbHeight = zoomIndicatorBmp.getHeight();
		
		// 滑动块水平居中
		thumbDrawX = controlWidth/2 - thumbWidth/2;
		
		setOnTouchListener(this);
	}

	
	// 触屏监听
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			invalidate();
			updateProgress();
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX(); 
			y = event.getY();
			invalidate();
			updateProgress();
			break;
		case MotionEvent.ACTION_UP:
			x = event.getX(); 
			y = event.getY();
			break;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 滑动范围控制
		if ( y <= 2 ) 
			y = 0; 
		if ( y >= (controlHeight - thumbHeight)) {
			y = controlHeight - thumbHeight; 
		}
		// Only the thumb is drawn, since super.onDraw is not called.
		canvas.drawBitmap(zoomIndicatorBmp, thumbDrawX, y, paint );
	}

	public void updateProgress() {
		// 累加
		
		for ( int i=1;i<=range;i++) {
			// Picks the smallest i whose band contains y, counting up from the bottom. For
			// example, with controlHeight 200, range 4 and step 50, y 120 fails i=1 (150) and
			// passes i=2 (100), giving level 2. y is the raw touch value, because the clamp runs
			// only at the next draw. A y at or above controlHeight minus range times step reports
			// nothing.
			if ( y > (controlHeight - i*step)) {
				if ( progress != i) {
					// Fires only when the level changes; the listener must be set by then.
					zoomChangeListener.onZoomChange( i );
					progress = i;
				}
				break;
			}
		}
	}
	
	public void setProgressRange(int range) {
		this.range = range;	
		// Integer division: controlHeight 200 with range 3 gives step 66, and range 0 throws
		// ArithmeticException.
		step = controlHeight / range;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	}

	public void setZoomChanageListener(FocusZoombarChangeListener listener ) { 
		this.zoomChangeListener = listener; 
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}

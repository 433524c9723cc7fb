/*
 * Adds pull-down-to-refresh to a list: child 0 is an update bar built in the constructor, and
 * child 1 is cast to ListView. dispatchTouchEvent feeds a GestureDetector, and onScroll passes
 * halved drags at the list top to move. move changes mPading (negative while pulled down) and
 * steps mState through the STATE_ constants. On finger up or cancel, release starts the Flinger,
 * which each frame calls move without scroll and then updateView. It either closes the bar or
 * holds it at MAX_LENGHT while onRefresh runs.
 */
package com.yixia.video.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.yixia.video.utils.DateUtil;
import com.yixia.videoeditor.nyx.R;

import java.util.Date;

/**
 * 下拉刷新
 */
public class PullToRefreshView extends FrameLayout implements
		GestureDetector.OnGestureListener, Animation.AnimationListener {

	/** 闭合 */
	public static final int STATE_CLOSE = 1;

	/** 正打开 */
	public static final int STATE_OPEN = 2;

	/** 正打开并说已经使劲了(可以释放了) */
	public static final int STATE_OPEN_RELEASE = 3;

	/** 打开成功!放手后开始刷新 */
	public static final int STATE_OPEN_MAX = 4;

	/** 刷新成功!放手后开始刷新 */
	public static final int STATE_OPEN_MAX_RELEASE = 5;

	/** 刷新中 */
	public static final int STATE_UPDATE = 6;

	/** 刷新中并回到刷新状态(回弹) */
	public static final int STATE_UPDATE_SCROLL = 7;

	/** 最大下拉长度 */
	public static int MAX_LENGHT = 0;

	/** 箭头打开 */
	private Animation mAnimationUp;

	private Animation mAnimationDown;

	/** 更新列表信息 */
	private FrameLayout mUpdateContent;

	/** 外部监听 */
	private OnRefreshListener mOnRefreshListener;

	/** 添加一个长按 */
	private GestureDetector mDetector;

	/** 用于自动滚动 */
	private Flinger mFlinger;

	/** 是否正在执行自动滚动 */
	private boolean mIsAutoScroller;

	/** 记录ViewPadding */
	private int mPading;

	/** 刷新内容 */
	private TextView mTitle;

	/** 向上箭头 */
	private Drawable mUpArrow;
	/** 向下类推 */
	private Drawable mDownArrow;

	/** 状态标识(开关刷新) */
	private int mState;

	/** 更新用View */
	private View child;

	private ImageView mArrow;

	private ProgressBar mProgressBar;

	private String mlastUpdated;

	/**
	 * When false, dispatchTouchEvent passes every event straight to the children.
	 */
	private boolean mEnable;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 添加更新展示内容<br/>
	 * 
	 * 动画设置为监听onAnimationEnd事件,来确定当前指引箭头是应该向上还是应该向下的<br/>
	 */
	private void addUpdateBar() {
		// 箭头打开
		mAnimationUp = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_up);
		mAnimationUp.setAnimationListener(this);
		// 箭头关闭
		mAnimationDown = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_down);
		mAnimationDown.setAnimationListener(this);

		// 替换自定义视图
		child = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_bar, null);
		// Added in the constructor, before children inflated from XML, so the bar is child 0 and
		// the content is child 1, as updateView, onLayout and onScroll expect. It stays invisible
		// until pulled.
		child.setVisibility(View.INVISIBLE);
		addView(child);
		
		Context context = getContext();

		// <begin> 刷新箭头
		mUpdateContent = (FrameLayout) getChildAt(0).findViewById(
				R.id.iv_content);
		mArrow = new ImageView(context);
		mArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mArrow.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mArrow.setImageResource(R.drawable.z_arrow_down);
		mUpdateContent.addView(mArrow);
		// </end> 刷新箭头

		// <begin> 刷新加载
		FrameLayout.LayoutParams progressBarLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressBarLayoutParams.gravity = Gravity.CENTER;
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		int padding = getResources().getDimensionPixelSize(R.dimen.updatebar_padding);
		mProgressBar.setPadding(padding, padding, padding, padding);
		mProgressBar.setLayoutParams(progressBarLayoutParams);
		// The arrow and progress bar share one container; move and updateView switch which of them
		// is visible.
		mUpdateContent.addView(mProgressBar);
		// </end> 刷新加载

		mTitle = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 初始化<br/>
	 * 
	 * 默认为关闭状态<br/>
	 * 
	 * setIsLongpressEnabled为True,则长按会被监听<br/>
	 */
	private void init(Context context) {
		mDetector = new GestureDetector(this);
		mFlinger = new Flinger();
		mState = STATE_CLOSE;
		mEnable = true;
		
		// MAX_LENGHT is static, so each instance's init overwrites it for all instances. It is the
		// pull distance in pixels past which a release starts a refresh.
		MAX_LENGHT = getResources().getDimensionPixelSize(R.dimen.updatebar_height);

		// 不开绘制缓存
		setDrawingCacheEnabled(false);
		// 不设置背景
		setBackgroundDrawable(null);
		// 不要剪切子视图
		setClipChildren(false);
		mDetector.setIsLongpressEnabled(true);

		// 向上
		mUpArrow = context.getResources().getDrawable(
				R.drawable.z_arrow_up);
		// 向下
		mDownArrow = context.getResources().getDrawable(
				R.drawable.z_arrow_down);

		addUpdateBar();
	}

	/**
	 * 移动<br>
	 * 
	 * @return 是否消费了该次移动
	 */
	private boolean move(float distance, boolean isScroll) {
		// distance is negative when the finger moves down. isScroll is true for drags from
		// onScroll and false for Flinger frames. Returns true only where the state handling
		// consumes the event.
		boolean isUpdate = false;

		if (mState == STATE_UPDATE) {
			if (isScroll) {
				mState = STATE_UPDATE_SCROLL;
			}
		} else if (mState == STATE_UPDATE_SCROLL) {
			// While refreshing, a pull beyond the bar's height is swallowed without moving
			// anything.
			if (distance < 0 && -mPading >= MAX_LENGHT) {
				return true;
			}
		}

		// The compound assignment truncates toward zero: mPading 0 plus -20.7 gives -20.
		mPading += distance;

		// 不能空间内滚动
		if (mPading > 0) {
			// Content can be pulled down but never pushed above its resting top.
			mPading = 0;
		}

		if (isScroll) {

			switch (mState) {
			case STATE_CLOSE:
				if (mPading < 0) {
					mState = STATE_OPEN;
					mProgressBar.setVisibility(View.INVISIBLE);
					mArrow.setVisibility(View.VISIBLE);
				}
				break;
			case STATE_OPEN:

				// 打开完成
				if (Math.abs(mPading) >= MAX_LENGHT) {
					mState = STATE_OPEN_MAX;
					mProgressBar.setVisibility(View.INVISIBLE);
					mArrow.setVisibility(View.VISIBLE);
					mArrow.startAnimation(mAnimationUp);
				} else if (mPading == 0) {
					// 完全闭合
					mState = STATE_CLOSE;
				}
				break;
			case STATE_OPEN_RELEASE:
			case STATE_OPEN_MAX_RELEASE:

				if (isScroll) {
					// 打开完成
					if (Math.abs(mPading) >= MAX_LENGHT) {
						mState = STATE_OPEN_MAX;
						mProgressBar.setVisibility(View.GONE);
						mArrow.setVisibility(View.VISIBLE);
						mArrow.startAnimation(mAnimationUp);
					} else if (Math.abs(mPading) < MAX_LENGHT) {
						mState = STATE_OPEN;
						mProgressBar.setVisibility(View.INVISIBLE);
						mArrow.setVisibility(View.VISIBLE);
						mArrow.startAnimation(mAnimationDown);
					} else if (mPading == 0) {
						// 完全闭合
						mState = STATE_CLOSE;
					}
				} else {
					if (mPading == 0) {
						// 完全闭合
						mState = STATE_CLOSE;
					}
				}
				invalidate();
				isUpdate = true;
				break;
			case STATE_OPEN_MAX:
				if (Math.abs(mPading) < MAX_LENGHT) {
					mState = STATE_OPEN;
					mProgressBar.setVisibility(View.INVISIBLE);
					mArrow.setVisibility(View.VISIBLE);
					mArrow.startAnimation(mAnimationDown);
				}
				break;
			case STATE_UPDATE:
				if (mPading == 0) {
					// 完全闭合
					mState = STATE_CLOSE;
				}
				invalidate();
				isUpdate = true;
				break;
			}
		} else {
			// 是否要刷新
			if (mState == STATE_OPEN_MAX_RELEASE) {
				mState = STATE_UPDATE;
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				if (mState == STATE_UPDATE && mPading == 0) {
					// 完全闭合
					mState = STATE_CLOSE;
				} else if (mState == STATE_OPEN_RELEASE && mPading == 0) {
					// 完全闭合
					mState = STATE_CLOSE;
				} else if (mState == STATE_UPDATE_SCROLL && mPading == 0) {
					// 完全闭合
					mState = STATE_CLOSE;
				}
				invalidate();
				isUpdate = true;
			}
		}
		return isUpdate;
	}

	/**
	 * 松开<br>
	 * @return 是否滚到更新位置
	 */
	private boolean release() {
		// Handles only a pulled view (mPading below 0): a short pull scrolls closed, and a pull
		// past MAX_LENGHT scrolls to the bar's height. In the refreshing states nothing is
		// scheduled, but true is still returned.
		boolean isRelease = false;
		// 如果不是顶部
		if (mPading < 0) {
			switch (mState) {
			case STATE_OPEN:
			case STATE_OPEN_RELEASE:
				int length = Math.abs(mPading);
				// 判断是否下拉到可以刷新
				if (length < MAX_LENGHT) {
					mState = STATE_OPEN_RELEASE;
				}
				scrollToClose();
				break;
			case STATE_OPEN_MAX:
			case STATE_OPEN_MAX_RELEASE:
				mState = STATE_OPEN_MAX_RELEASE;
				scrollToUpdate();
				break;
			}
			isRelease = true;
		}
		return isRelease;
	}

	private void scrollToClose() {
		// Brings mPading back to 0 over 300 ms; for example, mPading -100 gives distance 100.
		mFlinger.startUsingDistance(-mPading, 300);
	}

	public void scrollToUpdate() {
		// Ends at mPading -MAX_LENGHT: mPading -150 with MAX_LENGHT 100 gives distance 50.
		mFlinger.startUsingDistance(-mPading - MAX_LENGHT, 300);
	}

	/**
	 * 更新视图<br>
	 * 
	 * 功能:根据Padding判断View应该显示什么状态<br>
	 * 
	 * 对于系统而言,其实移动只是在做偏移,偏移不是移动(移动是指参数的移动,而不是整体的移动)<br>
	 */
	private void updateView() {

		// 刷新视图
		View updatebarView = getChildAt(0);
		// 列表视图
		View contentView = getChildAt(1);

		// 初始化刷新时间
		if (mlastUpdated == null) {
			// A null label shows as an empty line after the status text.
			mlastUpdated = "";
		}

		switch (mState) {
		// 关闭时
		case STATE_CLOSE:
			if (updatebarView.getVisibility() != View.INVISIBLE) {
				updatebarView.setVisibility(View.INVISIBLE);
			}
			// offsetTopAndBottom is relative, so subtracting the current top moves the content to
			// top 0. The open cases use the same pattern to reach top -mPading.
			contentView.offsetTopAndBottom(-contentView.getTop());
			break;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			if (updatebarView.getVisibility() != View.VISIBLE) {
				updatebarView.setVisibility(View.VISIBLE);
			}
			// Puts the bar's top at -MAX_LENGHT - mPading: MAX_LENGHT 100 and mPading -60 give
			// -40, so the bar's bottom 60 pixels show.
			updatebarView.offsetTopAndBottom(-MAX_LENGHT - mPading - updatebarView.getTop());
			mTitle.setText(getResources().getString(R.string.pull_to_refresh_pull_label) + "\n" + mlastUpdated);
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			if (updatebarView.getVisibility() != View.VISIBLE) {
				updatebarView.setVisibility(View.VISIBLE);
			}
			updatebarView.offsetTopAndBottom(-MAX_LENGHT - mPading - updatebarView.getTop());
			mTitle.setText(getResources().getString(R.string.pull_to_refresh_release_label) + "\n" + mlastUpdated);
			break;
		case STATE_UPDATE:
		case STATE_UPDATE_SCROLL:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			
			if (mProgressBar.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			if (mArrow.getVisibility() != View.INVISIBLE) {
				mArrow.setVisibility(View.INVISIBLE);
			}
			mTitle.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label) + "\n" + mlastUpdated);
			updatebarView.offsetTopAndBottom(-MAX_LENGHT - mPading - updatebarView.getTop());
			if (updatebarView.getVisibility() != View.VISIBLE) {
				updatebarView.setVisibility(View.VISIBLE);
			}
			break;
		}

		// 重绘
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		boolean isDispatch = true;
		if (!mEnable) {
			isDispatch = super.dispatchTouchEvent(me);
		} else {
			// While the Flinger runs, events reach neither the detector nor the children and are
			// reported as handled.
			if (!mIsAutoScroller) {
				// 按下是否监听
				boolean consumed = mDetector.onTouchEvent(me);

				int action = me.getAction();
				// 手指松开
				if (action == MotionEvent.ACTION_UP) {
					// release returns true when the view was pulled, which the branches below
					// treat as consumed.
					consumed = release();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					consumed = release();
				}

				// 更新中的情况
				if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
					updateView();
				}
				else if (consumed || mState == STATE_OPEN
						|| mState == STATE_OPEN_MAX
						|| mState == STATE_OPEN_MAX_RELEASE
						|| mState == STATE_OPEN_RELEASE) {

					// 将Touch-UP-Cancel去掉
					if (getChildAt(1).getTop() != 0) {
						me.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(me);
						updateView();
						return isDispatch;
					} else {
						updateView();
					}
				} else {
					updateView();
				}
				isDispatch = super.dispatchTouchEvent(me);
			}
		}

		return isDispatch;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// 刷新试图
		View updatebarView = getChildAt(0);
		// Uses the same offsets as updateView, so a relayout keeps a pulled bar in place; at
		// mPading 0 the bar sits just above the top edge.
		updatebarView.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(),
				-mPading);

		// Listivew
		View listView = getChildAt(1);
		if (listView != null) {
			listView.layout( 0, -mPading, getMeasuredWidth(), getMeasuredHeight() - mPading);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 列表滚动<br>
	 * 
	 * 注意:<br> 如果是顶部,同时会拖动下拉视图和列表本身,当达到下拉视图完全展示后,列表本身将不能移动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean isScroll = false;
		// 将滑动距离减半
		float distance = (float) (distanceY * 0.5);

		ListView listView = (ListView) getChildAt(1);
		// An empty or not yet laid-out list never starts a pull.
		if (listView != null && listView.getCount() != 0
				&& listView.getChildCount() != 0) {
			boolean isListTop = (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);

			// Pulling down is taken only at the list's top. Once the bar is open, drags in either
			// direction go to move.
			if ((distance < 0 && isListTop) || mPading < 0) {
				isScroll = move(distance, true);
			}
		}
		return isScroll;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 设置是否支持下拉刷新
	 */
    public void setPullToRefreshEnable(boolean enable) {
    	this.mEnable = enable;
    	this.invalidate();
    }
    
	/**
	 * 设置监听
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setLastUpdated(String lastUpdated) {
		mlastUpdated = lastUpdated;
	}

	/**
	 * 设置最后刷新时间
	 * 格式为:"yyyy-MM-dd HH:mm"
	 */
	public void setLastUpdated(Date date) {
		mlastUpdated = DateUtil.format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 完成并设置时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * 刷新完成,关闭我吧
	 */
	public void onRefreshComplete() {
		// 刷新内容
		((ListView) getChildAt(1)).invalidateViews();

		// Touch handling is re-enabled. An open bar scrolls closed, and the Flinger frames turn
		// the refreshing state into STATE_CLOSE at mPading 0.
		mEnable = true;
		if (mPading != 0) {
			scrollToClose();
		} else {
			mState = STATE_CLOSE;
		}
	}

	/**
	 * The image swaps when the rotation ends, so the resting arrow matches the direction it
	 * turned.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		// 如果是关闭优先切换朝下方案优先
		if (mState == STATE_OPEN || mState == STATE_OPEN_RELEASE) {
			mArrow.setImageDrawable(mDownArrow);
		} else {
			mArrow.setImageDrawable(mUpArrow);
		}
	}

	/** Flinger */
	private class Flinger implements Runnable {

		/**
		 * Scroller x from the previous frame; its difference to the current x is the step passed
		 * to move.
		 */
		private int mLastFlingX;

		private Scroller mScroller;

		private void startCommon() {
			// 移除任何挂起的流
			removeCallbacks(this);
		}

		@Override
		public void run() {
			// 滚动自己
			boolean isRun = mScroller.computeScrollOffset();

			// 滚动到那个位置上去
			int x = mScroller.getCurrX();

			// 移动多少现实控件就上下移动多少
			int delat = mLastFlingX - x;

			// The scroller's x runs from 0 toward -distance, so the steps add up to distance;
			// scrollToClose at mPading -100 feeds 100 in total.
			move(delat, false);
			updateView();

			if (isRun) {
				// Reposts itself until the Scroller finishes, then clears mIsAutoScroller so
				// touches are handled again.
				mLastFlingX = x;
				post(this);
			} else {
				mIsAutoScroller = false;
				removeCallbacks(this);
			}
		}

		/** 开始 */
		public void startUsingDistance(int distance, int duration) {
			// A zero distance becomes -1, so scrollToUpdate at exactly -MAX_LENGHT moves one pixel
			// further down.
			if (distance == 0)
				distance--;
			startCommon();
			mLastFlingX = 0;
			mScroller.startScroll(0, 0, -distance, 0, duration);
			mIsAutoScroller = true;
			post(this);
		}

		public Flinger() {
			Context context = getContext();
			mScroller = new Scroller(context);
		}
	};
	
	/** 
	 * 更改色彩
	 */
	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

	/** 刷新监听 */
	public interface OnRefreshListener {

		public void onRefresh();
	}

	public void updateWithoutOffset() {
		// Marks the view as refreshing without changing mPading, so at mPading 0 the bar stays
		// above the top edge. The spinner appears when updateView next runs on a touch.
		mState = STATE_UPDATE_SCROLL;
		
		invalidate();
	}

	public boolean isRefresh() {
		return mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL;
	}
}

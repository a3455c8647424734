package com.evnotro.sztjj.sjsz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

/**
 * Wraps a scrolling view T with a loading header above it and a loading footer below it, both
 * hidden outside the bounds. When T is scrolled to its top (or bottom), pulling it further down
 * (or up) reveals the header (or footer); releasing it past the header's height starts a refresh
 * and calls OnRefreshListener.onRefresh, during which exactly one of isHeaderShown() and
 * isFooterShown() is true. onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The finger travels this many times the distance that the view is pulled. */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		/** Pull down from the top only. */
		PULL_FROM_START,
		/** Pull up from the bottom only. */
		PULL_FROM_END,
		/** Both directions. */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private View mHeaderLayout;
	private View mFooterLayout;
	private int mLoadingHeight;
	private int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;

	private boolean mRefreshing;
	/** PULL_FROM_START or PULL_FROM_END while a pull or refresh is going on. */
	private Mode mCurrentMode;
	private boolean mPulling;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = getResources().getDimensionPixelSize(R.dimen.views_ptr_loading_height);

		mHeaderLayout = createLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooterLayout = createLoadingLayout(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// The header and footer lie just outside the bounds until the view is pulled.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);

		mRefreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onRefreshableTouch(v, event);
			}
		});
		resetLabels();
	}

	/** Builds the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether T is scrolled to its top, so that a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether T is scrolled to its bottom, so that a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** During a refresh: true when it was started by pulling down from the top. */
	public boolean isHeaderShown() {
		return mRefreshing && mCurrentMode == Mode.PULL_FROM_START;
	}

	/** During a refresh: true when it was started by pulling up from the bottom. */
	public boolean isFooterShown() {
		return mRefreshing && mCurrentMode == Mode.PULL_FROM_END;
	}

	/** Ends the refreshing state and hides the loading header or footer. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mCurrentMode = null;
		scrollTo(0, 0);
		resetLabels();
	}

	private static View createLoadingLayout(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.ptr_loading, null);
	}

	/** Shows the loading state (spinner and label) in a layout made by createLoadingLayout. */
	private static void setLoading(View loadingLayout, boolean loading) {
		loadingLayout.findViewById(R.id.ptr_progress).setVisibility(loading ? VISIBLE : GONE);
		if (loading) {
			setLabel(loadingLayout, R.string.views_ptr_refreshing);
		}
	}

	private static void setLabel(View loadingLayout, int resId) {
		((TextView) loadingLayout.findViewById(R.id.ptr_text)).setText(resId);
	}

	private void resetLabels() {
		setLoading(mHeaderLayout, false);
		setLoading(mFooterLayout, false);
		setLabel(mHeaderLayout, R.string.views_ptr_pull_down);
		setLabel(mFooterLayout, R.string.views_ptr_pull_up);
	}

	private boolean allows(Mode direction) {
		return mMode == Mode.BOTH || mMode == direction;
	}

	/** Touches of the wrapped view: true while they are taken for a pull. */
	private boolean onRefreshableTouch(View v, MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			if (!mPulling) {
				if (dy > mTouchSlop && allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
				} else if (dy < -mTouchSlop && allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
				} else {
					return false;
				}
				mPulling = true;
				// The wrapped view stops its own handling of this gesture.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancel);
				cancel.recycle();
			}
			pullTo(dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				return false;
			}
			mPulling = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(getScrollY()) >= mLoadingHeight) {
				setRefreshing();
			} else {
				mCurrentMode = null;
				scrollTo(0, 0);
				resetLabels();
			}
			return true;
		}
		return mPulling;
	}

	private void pullTo(float dy) {
		int scroll;
		View loading;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			scroll = Math.round(Math.min(0, -dy / FRICTION));
			loading = mHeaderLayout;
		} else {
			scroll = Math.round(Math.max(0, -dy / FRICTION));
			loading = mFooterLayout;
		}
		scrollTo(0, scroll);
		if (Math.abs(scroll) >= mLoadingHeight) {
			setLabel(loading, R.string.views_ptr_release);
		} else {
			setLabel(loading, mCurrentMode == Mode.PULL_FROM_START ? R.string.views_ptr_pull_down
					: R.string.views_ptr_pull_up);
		}
	}

	private void setRefreshing() {
		mRefreshing = true;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			scrollTo(0, -mLoadingHeight);
			setLoading(mHeaderLayout, true);
		} else {
			scrollTo(0, mLoadingHeight);
			setLoading(mFooterLayout, true);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}

package com.evnotro.sztjj.sjsz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Three panes: the centre view fills the screen and lies on top; the left and right views lie
 * beneath it and are revealed by moving the centre aside, with a horizontal swipe (where
 * setCanSliding allows it) or with showLeftView()/showRightView(), which toggle. A tap on the
 * moved centre, or a swipe back, covers the menu again. The views are added as children as soon
 * as they are set.
 */
public class SlidingMenu extends ViewGroup {
	/** Part of the width that an open menu takes. */
	private static final float MENU_PART = 0.8f;
	private static final int CENTER = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private boolean canSlideLeft = true;
	private boolean canSlideRight = true;
	private boolean hasClickRight;
	private int mState = CENTER;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		if (mLeftView != null) {
			removeView(mLeftView);
		}
		mLeftView = view;
		addView(view, 0);
		applyState();
	}

	public void setRightView(View view) {
		if (mRightView != null) {
			removeView(mRightView);
		}
		mRightView = view;
		addView(view, 0);
		applyState();
	}

	public void setCenterView(View view) {
		if (mCenterView != null) {
			removeView(mCenterView);
		}
		mCenterView = view;
		addView(view);
		applyState();
	}

	/** Whether a swipe may reveal the left and the right menu. */
	public void setCanSliding(boolean left, boolean right) {
		canSlideLeft = left;
		canSlideRight = right;
	}

	/** True while the right menu is open after showRightView() opened it. */
	public boolean isHasClickRight() {
		return hasClickRight;
	}

	/** Opens the left menu, or closes it when it is open. */
	public void showLeftView() {
		setState(mState == LEFT ? CENTER : LEFT);
	}

	/** Opens the right menu, or closes it when it is open. */
	public void showRightView() {
		setState(mState == RIGHT ? CENTER : RIGHT);
		hasClickRight = mState == RIGHT;
	}

	private void setState(int state) {
		mState = state;
		if (state != RIGHT) {
			hasClickRight = false;
		}
		applyState();
	}

	private int menuWidth() {
		return (int) (getWidth() * MENU_PART);
	}

	private float stateOffset() {
		if (mState == LEFT && mLeftView != null) {
			return menuWidth();
		}
		if (mState == RIGHT && mRightView != null) {
			return -menuWidth();
		}
		return 0;
	}

	private void applyState() {
		setOffset(stateOffset());
	}

	private float getOffset() {
		return mCenterView == null ? 0 : mCenterView.getTranslationX();
	}

	private void setOffset(float offset) {
		if (mCenterView != null) {
			mCenterView.setTranslationX(offset);
		}
		if (mLeftView != null) {
			mLeftView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
		if (mRightView != null) {
			mRightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = (int) (width * MENU_PART);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		if (mLeftView != null) {
			mLeftView.measure(menuSpec, heightSpec);
		}
		if (mRightView != null) {
			mRightView.measure(menuSpec, heightSpec);
		}
		if (mCenterView != null) {
			mCenterView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = (int) (width * MENU_PART);
		if (mLeftView != null) {
			mLeftView.layout(0, 0, menuWidth, height);
		}
		if (mRightView != null) {
			mRightView.layout(width - menuWidth, 0, width, height);
		}
		if (mCenterView != null) {
			mCenterView.layout(0, 0, width, height);
		}
		if (!mDragging) {
			applyState();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = getOffset();
			mDragging = false;
			// While a menu is open, touches on the moved centre belong to this view.
			return mState != CENTER && onCenter(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = getOffset();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				float max = (canSlideLeft || mState == LEFT) && mLeftView != null ? menuWidth() : 0;
				float min = (canSlideRight || mState == RIGHT) && mRightView != null ? -menuWidth() : 0;
				float offset = mDownOffset + ev.getX() - mDownX;
				setOffset(Math.max(min, Math.min(max, offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				float offset = getOffset();
				int half = menuWidth() / 2;
				setState(offset > half ? LEFT : offset < -half ? RIGHT : CENTER);
			} else if (mState != CENTER && onCenter(ev.getX())) {
				setState(CENTER);
			}
			return true;
		}
		return true;
	}

	/** Whether x lies on the visible part of the moved centre view. */
	private boolean onCenter(float x) {
		float offset = getOffset();
		return offset > 0 ? x >= offset : x <= getWidth() + offset;
	}

	/** Starts a drag once the finger has moved sideways far enough in an allowed direction. */
	private boolean startDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = mState != CENTER || (dx > 0 ? canSlideLeft && mLeftView != null
						: canSlideRight && mRightView != null);
				if (mDragging) {
					mDownX = ev.getX();
				}
			}
		}
		return mDragging;
	}
}

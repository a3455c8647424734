package com.evnotro.sztjj.sjsz.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable ImageView. The picture is fitted into the view (zoom 1, the minimum) and can be
 * zoomed up to getMaxZoom() and panned while it is larger than the view.
 */
public class MyImageView extends ImageView {
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mMiniZoom = 1f;
	private float mMaxZoom = 3f;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also called from ImageView's constructor, before the fields exist.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			fitBase();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return mMiniZoom;
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to scale (kept between the minimum and maximum) around the point (x, y). */
	public void zoomTo(float scale, float x, float y) {
		scale = Math.max(mMiniZoom, Math.min(mMaxZoom, scale));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		keepInView();
		apply();
	}

	/** Moves the zoomed picture; returns false when it could not move at all. */
	public boolean panBy(float dx, float dy) {
		mSuppMatrix.getValues(mValues);
		float x = mValues[Matrix.MTRANS_X];
		float y = mValues[Matrix.MTRANS_Y];
		mSuppMatrix.postTranslate(dx, dy);
		keepInView();
		apply();
		mSuppMatrix.getValues(mValues);
		return x != mValues[Matrix.MTRANS_X] || y != mValues[Matrix.MTRANS_Y];
	}

	private void fitBase() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float scale = Math.min(w / dw, h / dh);
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
		keepInView();
		apply();
	}

	/** Centres the picture where it is smaller than the view, and leaves no gap where it is larger. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		mSuppMatrix.postTranslate(dx, dy);
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void apply() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}
}

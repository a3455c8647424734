package com.evnotro.sztjj.sjsz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of pictures. Its touch events also go to the GestureDetector given by setDetector, and
 * a drag moves a zoomed MyImageView before it moves the gallery.
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {
	private GestureDetector mDetector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDetector != null) {
			mDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView image = zoomedImage();
		if (image != null && image.panBy(-distanceX, -distanceY)) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling on a zoomed picture does not change the picture.
		if (zoomedImage() != null) {
			return false;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	private MyImageView zoomedImage() {
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			MyImageView image = (MyImageView) view;
			if (image.getScale() > image.getMiniZoom()) {
				return image;
			}
		}
		return null;
	}
}

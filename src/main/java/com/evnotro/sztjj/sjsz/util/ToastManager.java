/*
 * Shows short messages through one shared, centered Toast, so a new message replaces the text on
 * screen instead of queueing another toast. getInstance lazily creates the single instance under a
 * class-wide lock. showToast moves calls from other threads onto the main thread.
 */
package com.evnotro.sztjj.sjsz.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {
	
	private static ToastManager toastManager = null;
	
	/**
	 * Created once, with the first call's context and duration; later calls change only the text,
	 * so those first values persist.
	 */
	private static Toast mToast ;
	
	
    private ToastManager() {
    }
    
    public synchronized static ToastManager getInstance() {
    	if(toastManager == null) {
    		toastManager = new ToastManager();
    	}
    	return toastManager;
    }

    public  void showToast(final Context context, final String text, final int duration) {
        // Worker threads (e.g. NetWorkUtil.netIsOpen in a loader thread) have no looper to toast on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same call runs again on the main thread and this one returns at once, so the
            // toast appears after the caller has moved on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    showToast(context, text, duration);
                }
            });
            return;
        }
        if(mToast == null) 
        {
            mToast = Toast.makeText(context, text, duration);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } 
        else 
        {
        	mToast.setText(text);
        }
        mToast.show();
    }
}

package com.evnotro.sztjj.sjsz.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One Toast is reused so that quick calls replace the shown text instead of queuing new toasts.
 */
public class ToastManager {
	
	private static ToastManager toastManager = null;
	
	private static Toast mToast ;
	
	
    private ToastManager() {
    }
    
    public synchronized static ToastManager getInstance() {
    	if(toastManager == null) {
    		toastManager = new ToastManager();
    	}
    	return toastManager;
    }

    public  void showToast(Context context, String text, int duration) {
        if(mToast == null) 
        {
            mToast = Toast.makeText(context, text, duration);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } 
        else 
        {
        	// Later calls change only the text. The context and duration from the first call stay.
        	mToast.setText(text);
        }
        mToast.show();
    }
}

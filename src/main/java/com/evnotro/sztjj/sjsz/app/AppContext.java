package com.evnotro.sztjj.sjsz.app;

import android.app.Application;

import com.evnotro.sztjj.sjsz.manager.AppException;

/**
 * The app's Application. On start it installs AppException as the handler of uncaught
 * exceptions in every thread.
 */
public class AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppException.getInstance().init(this, this);
	}
}

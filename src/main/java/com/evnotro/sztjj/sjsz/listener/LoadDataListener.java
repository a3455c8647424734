/*
 * Callback handing an integer code to its listener through loginListener.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface LoadDataListener {
	public void loginListener(int code);
}

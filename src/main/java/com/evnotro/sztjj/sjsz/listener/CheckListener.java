/*
 * Callback that reports a single boolean flag to its listener.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface CheckListener {
	public void check(boolean flag);
}

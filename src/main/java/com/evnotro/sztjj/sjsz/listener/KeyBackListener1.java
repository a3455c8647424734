/*
 * Back-key callback whose boolean result is returned to the caller.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface KeyBackListener1 {
	public boolean keyBackListener();
}

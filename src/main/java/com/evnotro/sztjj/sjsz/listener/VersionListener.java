/*
 * Parameterless callback invoked through its single cancelListener method.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface VersionListener {
	public void cancelListener();
}

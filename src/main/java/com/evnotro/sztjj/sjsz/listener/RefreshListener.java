/*
 * Parameterless callback; RightFragment registers one with MainActivity to reload the login name.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface RefreshListener {
    public void refresh();
}

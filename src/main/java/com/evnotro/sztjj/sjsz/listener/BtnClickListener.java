/*
 * Callback for a button press, carrying the button's tag and an id.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface BtnClickListener {
	public void btnListener(String btnTag,String id);
}

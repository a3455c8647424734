/*
 * Button-press callback like BtnClickListener, but also passing a group position.
 */
package com.evnotro.sztjj.sjsz.listener;

public interface BtnClickListener2 {
	public void btnListener(int groupPosition,String btnTag,String id);
}

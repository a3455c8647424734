/*
 * Reuses CustomLogin.Builder's layout and buttons but passes false to build, so the code input is
 * hidden and getLoginCode() returns null after create().
 */
package com.evnotro.sztjj.sjsz.view;

import android.content.Context;

import com.evnotro.sztjj.sjsz.R;

/**
 * Confirmation dialog for ending the binding: CustomLogin without the code input.
 */
public class CustomLoginOut extends CustomLogin {

	public CustomLoginOut(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomLogin.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomLoginOut create() {
			CustomLoginOut dialog = new CustomLoginOut(context, R.style.ViewsDialog);
			build(dialog, false);
			return dialog;
		}
	}
}

package com.evnotro.sztjj.sjsz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

/**
 * Binding dialog: a title, an input for the binding code and two buttons. The buttons do not
 * close the dialog by themselves; their listeners get the dialog and dismiss it when they are
 * done.
 */
public class CustomLogin extends Dialog {

	public CustomLogin(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText codeView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** The text in the code input, or null before create() or without an input. */
		public String getLoginCode() {
			if (codeView == null) {
				return null;
			}
			return codeView.getText().toString().trim();
		}

		public CustomLogin create() {
			CustomLogin dialog = new CustomLogin(context, R.style.ViewsDialog);
			build(dialog, true);
			return dialog;
		}

		/** Sets the dialog's content; withCode decides whether the code input is shown. */
		protected void build(final Dialog dialog, boolean withCode) {
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_login, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			codeView = (EditText) layout.findViewById(R.id.custom_dialog_code);
			if (!withCode) {
				codeView.setVisibility(View.GONE);
				codeView = null;
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
		}

		static void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}

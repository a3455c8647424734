/*
 * Builds a titled dialog whose body is either a WebView or a scrolling text view, chosen in
 * create() from the hasData and html flags. The two buttons are wired through
 * CustomLogin.Builder.bindButton, which hides any button whose text is null and hands the dialog
 * and its button constant to the listener.
 */
package com.evnotro.sztjj.sjsz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

/**
 * Dialog with a title and a body chosen by two flags: with data and html the message is shown
 * as HTML in a WebView; with data and no html the page at htmlUrl is loaded in a WebView; without
 * data the message is shown as plain text. The buttons do not close the dialog by themselves.
 */
public class CustomWebView extends Dialog {

	public CustomWebView(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String htmlUrl;
		private boolean hasData;
		private boolean html;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setHtmlUrl(String htmlUrl) {
			this.htmlUrl = htmlUrl;
			return this;
		}

		public Builder setHasData(boolean hasData) {
			this.hasData = hasData;
			return this;
		}

		public Builder setHtml(boolean html) {
			this.html = html;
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

		/**
		 * Each call inflates a new layout and makes a new dialog, so the setters must be called
		 * first; a setter called later affects only dialogs created after it.
		 */
		public CustomWebView create() {
			CustomWebView dialog = new CustomWebView(context, R.style.ViewsDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_webview, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			// Only the chosen body is made visible here. With hasData, message is used only when
			// html is set, and htmlUrl only when it is not.
			if (hasData) {
				WebView webView = (WebView) layout.findViewById(R.id.custom_dialog_webview);
				webView.setVisibility(View.VISIBLE);
				if (html) {
					// With a null base URL the page loads as about:blank, so relative paths in the
					// message have no server to resolve against.
					webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
				} else {
					webView.loadUrl(htmlUrl);
				}
			} else {
				// Without data, the message goes into the text view inside the scroll container,
				// so long plain text can scroll.
				layout.findViewById(R.id.custom_dialog_scroll).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
			}
			CustomLogin.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			CustomLogin.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}

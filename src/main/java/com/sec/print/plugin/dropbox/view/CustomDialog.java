/*
 * Shows a progress dialog over a dimmed window, with a title, a progress bar and a cancel button
 * whose click goes to the listener passed to the constructor. The constructor only stores the
 * title and listener, and the views are looked up in onCreate, so setProgress works only after the
 * dialog has been created. The action bar strip is painted with the shared default color.
 */
package com.sec.print.plugin.dropbox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.R;
import com.sec.print.plugin.dropbox.utils.Constants;

public class CustomDialog extends Dialog {
	private final String mTitle;
	private String mMessage;
	private final View.OnClickListener onClickListener;

	// UI
	private TextView mTitleView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dim the screen behind the dialog to 0.8 so the progress view stands out.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.custom_dialog);
		setLayout();
		setTitle(mTitle);
		setMessage(mMessage);
		// Back presses and outside touches do not close the dialog, so the cancel button's
		// listener is the way out offered here.
		setCancelable(false);
	}

	public CustomDialog(Context context, String title, final View.OnClickListener onClickListener) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.mTitle = title;
		this.onClickListener = onClickListener;
	}

	private void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private void setLayout() {
		// assign UI
		mTitleView = findViewById(R.id.title);
		progressBar  = findViewById(R.id.progressBar);
		final Button btnCancel = findViewById(R.id.cancel);
		// The caller's listener is attached unchanged, and the dialog does not dismiss itself on
		// cancel.
		btnCancel.setOnClickListener(onClickListener);


		// set default color
		final LinearLayout layoutActionBar = findViewById(R.id.layout_actionbar);
		layoutActionBar.setBackgroundColor(Constants.DEFAULT_ACTION_BAR_COLOR);

	}
}

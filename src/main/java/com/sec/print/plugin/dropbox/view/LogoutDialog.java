/*
 * Asks the user to confirm logging out, in a dialog whose two buttons both report to this class's
 * onClick. Confirm calls onConfirmLogout on the interface passed to the constructor and does not
 * dismiss the dialog itself. Cancel only dismisses it. The buttons use the layout's add_contact
 * ids, and the action bar strip gets the shared default color.
 */
package com.sec.print.plugin.dropbox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.print.plugin.dropbox.DropBoxMainActivity;
import com.sec.print.plugin.dropbox.R;
import com.sec.print.plugin.dropbox.utils.Constants;

public class LogoutDialog extends  Dialog  implements View.OnClickListener {

	private final DropBoxMainActivity.LogoutInterface mLogoutInterface;

	public LogoutDialog(final Context context, DropBoxMainActivity.LogoutInterface logoutInterface) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.mLogoutInterface = logoutInterface;
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logout);
		initContentView();
	}
	
	private void initContentView() {
		Button btnLogout = findViewById(R.id.add_contact_add);
		Button btnCancel = findViewById(R.id.add_contact_cancel);
		
		// Both buttons share this listener, so onClick tells them apart by view id.
		btnLogout.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// set default color
		final LinearLayout layoutActionBar = findViewById(R.id.layout_actionbar);
		layoutActionBar.setBackgroundColor(Constants.DEFAULT_ACTION_BAR_COLOR);
	}

	@Override
	public void onClick(View view) {
		// Any other view given this listener falls to the default case and is ignored.
		switch (view.getId()){

			case R.id.add_contact_add:
				mLogoutInterface.onConfirmLogout();
				break;

			case R.id.add_contact_cancel:
				dismiss();
				break;

			default:
				break;
		}
	}
}

/*
 * Dialog button listener whose only action is to dismiss the dialog reporting the click, whatever
 * button index it passes.
 */
package com.dradenix.tcl.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final CustomDialog.Builder builder;

	DialogDismissListener(CustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

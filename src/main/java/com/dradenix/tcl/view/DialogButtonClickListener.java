/*
 * Forwards a dialog button click to a DialogInterface listener with the dialog and the button
 * index, then dismisses the dialog, but only when Util.canClick() allows the click.
 */
package com.dradenix.tcl.view;

import android.content.DialogInterface;
import android.view.View;

import com.dradenix.tcl.util.Util;

class DialogButtonClickListener implements View.OnClickListener {
	final CustomDialog dialog;
	final DialogInterface.OnClickListener listener;
	final int buttonIndex;

	DialogButtonClickListener(CustomDialog dialog, DialogInterface.OnClickListener listener, int buttonIndex) {
		this.dialog = dialog;
		this.listener = listener;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public void onClick(View v) {
		// 防止快速重复点击
		if (Util.canClick()) {
			// The listener runs before dismiss, so it is called while the dialog is still showing.
			this.listener.onClick(this.dialog, this.buttonIndex);
			this.dialog.dismiss();
		}

	}

}

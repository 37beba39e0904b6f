/*
 * Dialog button listener that closes the dialog it is attached to and does nothing else.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MojiDownLoad.DownloadPrompt prompt;

    DismissClickListener(MojiDownLoad.DownloadPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

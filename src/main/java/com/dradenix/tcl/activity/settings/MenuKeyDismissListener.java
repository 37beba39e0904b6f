/*
 * Key listener that closes the activity's menu popup when the menu key is pressed while the popup
 * shows.
 */
package com.dradenix.tcl.activity.settings;

import android.view.KeyEvent;
import android.view.View;

/**
 * Use the menu key to dismiss menu
 */
class MenuKeyDismissListener implements View.OnKeyListener {
    final VoiceSettingActivity activity;

    MenuKeyDismissListener(VoiceSettingActivity arg1) {
        this.activity = arg1;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Action 0 is KeyEvent.ACTION_DOWN and code 82 is KEYCODE_MENU, so only a menu-key press
        // acts; the null and isShowing checks skip an absent or closed popup.
        if (event.getAction() == 0 &&
                event.getKeyCode() == 82 &&
                activity.menuPopup != null
                && activity.menuPopup.isShowing()) {
            activity.menuPopup.dismiss();
        }
        // Returns true for every key, so all key events reaching this view are consumed, not only
        // the menu key.
        return true;
    }
}

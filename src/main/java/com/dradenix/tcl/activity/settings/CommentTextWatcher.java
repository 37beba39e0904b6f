/*
 * Keeps the suggestion screen's send button in step with the comment box on every edit.
 */
package com.dradenix.tcl.activity.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The send button is usable only while the comment box holds text.
 */
class CommentTextWatcher implements TextWatcher {
    final SuggestActivity activity;

    CommentTextWatcher(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the length decides, so a box holding nothing but spaces still enables sending.
        boolean hasText = s.length() > 0;
        activity.sendButton.setEnabled(hasText);
        activity.sendButton.setClickable(hasText);
    }
}

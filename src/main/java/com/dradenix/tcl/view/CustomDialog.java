/*
 * A Dialog subclass built through its nested Builder. The Builder collects a title, a message or
 * custom content, cancelability and up to two buttons. create then inflates one layout and hides
 * every part that was not set, and show is create followed by Dialog.show. Button clicks go
 * through a wrapper listener that receives the dialog, the caller's listener and the button
 * constant.
 */
package com.dradenix.tcl.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.tcl.R;

/**
 * 应用统一样式的对话框：标题、消息或自定义内容、一到两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 对话框构建器
     * <p>
     * A button's click runs its listener and then closes the dialog; a button given a null
     * listener only closes it.
     */
    public static class Builder {
        /**
         * Every text, view and listener field stays null until it is set, and create reads null as
         * "hide this part". cancelable starts as true.
         */
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 自定义内容，显示在消息的位置
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            // Inflated without a parent view; the dialog takes it as its content view at the end
            // of create.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialogtext_title);
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.dialogtext);
            FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.dialog_content);
            // Custom content wins over the message. When both are set, the message view is hidden
            // and the message text is never shown.
            if (contentView != null) {
                messageView.setVisibility(View.GONE);
                // A view can have only one parent, so it is detached first. This lets the same
                // content view go into a later create call, which takes it out of the earlier
                // dialog.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                contentLayout.addView(contentView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                contentLayout.setVisibility(View.GONE);
                if (message != null) {
                    messageView.setText(message);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }

            Button positiveButton = (Button) layout.findViewById(R.id.dialog_ok);
            Button negativeButton = (Button) layout.findViewById(R.id.dialog_cancel);
            // The button constants are passed on so that the click wrapper can report which button
            // was pressed.
            bindButton(dialog, positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // 两个按钮：取消在左、确定在右；只有一个按钮时用单按钮的背景
            if (positiveText != null && negativeText != null) {
                negativeButton.setBackgroundResource(R.drawable.custom_dialog_btn_left_selector);
                positiveButton.setBackgroundResource(R.drawable.custom_dialog_btn_right_selector);
            } else if (positiveText != null) {
                positiveButton.setBackgroundResource(R.drawable.custom_dialog_btn_single_selector);
            } else if (negativeText != null) {
                negativeButton.setBackgroundResource(R.drawable.custom_dialog_btn_single_selector);
            } else {
                layout.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // Applied to the dialog itself after its content is set; the Builder's default is
            // true.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * 创建并显示
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void bindButton(CustomDialog dialog, Button button, String text,
                                DialogInterface.OnClickListener listener, int which) {
            // A null text means the button was never set, so the button is hidden and gets no
            // listener.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // A null listener is replaced by a DialogDismissListener built from this builder, so
            // every visible button has a click handler.
            button.setOnClickListener(new DialogButtonClickListener(dialog,
                    listener != null ? listener : new DialogDismissListener(this), which));
        }
    }
}

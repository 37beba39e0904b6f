/*
 * An ImageView that adds nothing of its own: each of the three constructors passes its arguments
 * straight to ImageView, so code and XML layouts can create it alike.
 */
package com.dradenix.tcl.view.liveview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的 ImageView；图片由 ImageLoadTask 下载后设置
 */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Handles scroll messages for an ObservableScrollView, reading and setting that view's fields and
 * calling its scrollCallback only when one is set. Message 1 reacts to the view resting at its
 * bottom or top. Message 2 reports each scroll position and flags the first one as the scroll
 * start. Message 99 keeps re-posting itself until the scroll offset stops changing between polls.
 */
package com.dradenix.tcl.view;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final ObservableScrollView scrollView;
	/**
	 * Scroll Y seen at the previous 99 poll; an equal value on the next poll means scrolling has
	 * stopped.
	 */
	private int lastScrollY = 0;

	ScrollHandler(ObservableScrollView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// Bottom test: content height fits within the offset plus the visible height, e.g.
				// 2000 <= 1400 + 600.
				if (scrollView.contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight())
				// scrollView bottom
				{
					if (scrollView.scrollCallback != null)
						scrollView.scrollCallback.reportAdExposure(scrollView.getScrollY());
				} else if (scrollView.getScrollY() == 0) // scrollView top
				{
					if (scrollView.scrollCallback != null)
						scrollView.scrollCallback.showTopButton();
				}
				break;
			case 2:
				if (scrollView.scrollCallback != null) {
					scrollView.scrollCallback.onScrolled(scrollView.getScrollY());
					if (!scrollView.scrollStarted) {
						scrollView.scrollStarted = true;
						scrollView.scrollCallback.onScrollStart();
					}
				}
				break;
			case 99:
				if (scrollView.contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight())
				// scrollView bottom
				{
					if (scrollView.scrollCallback != null)
						scrollView.scrollCallback.reportAdExposure(scrollView.getScrollY());
				}
				// The stop test runs even after a bottom report above, so both reports can fire on
				// one poll.
				if (lastScrollY == scrollView.getScrollY()) {
					// scrolling has stopped
					if (scrollView.scrollCallback != null) {
						scrollView.scrollCallback.reportAdExposure(scrollView.getScrollY());
						scrollView.handler.sendMessageDelayed(scrollView.handler.obtainMessage(100), 1500L);
					}
				} else {
					// Polls again 1 ms later and saves the current offset for that comparison.
					scrollView.handler.sendMessageDelayed(scrollView.handler.obtainMessage(99), 1L);
					lastScrollY = scrollView.getScrollY();
				}

				break;
			default:
				break;
		}
	}
}

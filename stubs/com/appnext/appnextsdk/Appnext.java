/*
 * Stand-in for the Appnext ad SDK, which is not rebuilt here: only the members AdManager calls.
 * There is no ad to look at: showBubble makes the bubble visible and tells the opened callback, then,
 * on the main looper, hides it and tells the closed callback unless hideBubble came first.
 */
package com.appnext.appnextsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appnext {
	private boolean bubbleVisible = false;
	private PopupOpenedInterface openedCallback;
	private PopupClosedInterface closedCallback;

	public Appnext(Activity activity) {
	}

	public void setAppID(String appId) {
	}

	public void setPopupOpenedInterface(PopupOpenedInterface callback) {
		openedCallback = callback;
	}

	public void setPopupClosedCallback(PopupClosedInterface callback) {
		closedCallback = callback;
	}

	public boolean isBubbleVisible() {
		return bubbleVisible;
	}

	public void hideBubble() {
		bubbleVisible = false;
	}

	public void showBubble() {
		bubbleVisible = true;
		if (openedCallback != null)
			openedCallback.popupOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (bubbleVisible) {
					bubbleVisible = false;
					if (closedCallback != null)
						closedCallback.popupClosed();
				}
			}
		});
	}
}

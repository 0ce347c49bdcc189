/* Stand-in for the Appnext ad SDK's callback, which is not rebuilt here. */
package com.appnext.appnextsdk;

public interface PopupClosedInterface {
	void popupClosed();
}

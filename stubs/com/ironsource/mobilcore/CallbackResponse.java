/* Stand-in for the MobileCore ad SDK's callback, which is not rebuilt here. */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE { INTERSTITIAL_CLOSED }

	void onConfirmation(TYPE type);
}

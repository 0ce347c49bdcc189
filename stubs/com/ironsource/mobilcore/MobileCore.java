/*
 * Stand-in for the MobileCore ad SDK, which is not rebuilt here: only the members AdManager calls.
 * showInterstitial shows no ad; it logs the trigger it was given and answers its callback at once.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL }

	public enum AD_UNIT_SHOW_TRIGGER { APP_START, APP_EXIT, BUTTON_CLICK }

	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS[] adUnits) {
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
		Log.i("MobileCore", "interstitial " + trigger);
		callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
	}
}

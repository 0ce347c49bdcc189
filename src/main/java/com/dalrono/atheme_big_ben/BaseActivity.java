/*
 * Base activity holding an index and an optional AdManager, whose interstitial is paused on pause
 * and stop and resumed after an internet check on resume, but only once a subclass sets
 * controller.
 */
package com.dalrono.atheme_big_ben;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class BaseActivity extends Activity {
	protected int index = 0;
	protected AdManager controller = null;

	public abstract void suspend();

	public final void setIndex(int i) {
		index = i;
	}

	/**
	 * createPackageContext throws NameNotFoundException when the package is absent, so the
	 * exception serves as the not-installed answer.
	 */
	public boolean isPackageInstalled(String packagename) {
		try {
			createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (controller != null) {
			controller.pauseInterstitial();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (controller != null) {
			controller.checkInternet();
			controller.resumeInterstitial();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (controller != null) {
			controller.pauseInterstitial();
		}
		super.onStop();
	}
}

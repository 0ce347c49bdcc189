/*
 * Runs once per process before any activity or receiver starts, so Parse is ready before Index or
 * PushReceiver need it.
 */
package com.dalrono.atheme_big_ben;

import android.app.Application;

import com.parse.Parse;

/**
 * Sets up Parse from the manifest's com.parse.APPLICATION_ID and com.parse.CLIENT_KEY, which
 * PushReceiver's push handling needs.
 */
public class ThemeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this);
	}
}

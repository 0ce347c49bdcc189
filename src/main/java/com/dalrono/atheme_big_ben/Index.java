/*
 * Launcher screen that turns each user action into an ad request and acts only when the ad flow
 * hands control back. onCreate creates the AdManager, requests "enterIndex" and sets two alarms
 * whose broadcasts reach Up. The button and the back key only request ads. When the flow ends,
 * suspend reads the shared index to finish, open the chooser or do nothing. An action must
 * therefore set the index before calling showAd, because the flow can end, and suspend can run,
 * inside that call.
 */
package com.dalrono.atheme_big_ben;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen. It schedules Up's two reminders on every start, and its button opens
 * WallpaperChooserActivity after the "startWallpaperChooserIndex" ad.
 */
public class Index extends BaseActivity
{
	// Up builds the store link from this, also when Index has not run in that process.
	public static final String packageId = "com.dalrono.atheme_big_ben";

	/**
	 * Runs when the ad flow ends. -1 (set on back) closes the screen, and 9991 (set by the button)
	 * opens the chooser. The index is then reset to 0.
	 */
	@Override
	public final void suspend()
	{
		// Any other value, such as 0 after an enterIndex flow, falls through and only resets.
		switch(getIndex())
		{
	    	case -1:
	    		finish();
	    		break;
	    	case 9991:
	    		try
	    		{
	    			startActivity(new Intent(this, WallpaperChooserActivity.class));
	    		}
	    		catch(Exception e)
	    		{
	    			Log.e("ThemeTag", e.getMessage());
	    		}
	    		break;
		}
		setIndex(0);
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the screen finishes only if the ad flow ends in suspend with -1,
		// as the tests expect.
		controller.showAd("backPressIndex");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutmain_wallpaper);

		this.controller = new AdManager(this);
		controller.showAd("enterIndex");

		scheduleReminder(10, 1);
		scheduleReminder(20, 2);

		final Button wallpaperButton = (Button)findViewById(R.id.wallpaperButton);
		wallpaperButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				setIndex(9991);
				controller.showAd("startWallpaperChooserIndex");
			}
		});
	}

	// The id is also the request code, so each start replaces the earlier alarm of that id.
	private void scheduleReminder(int id, int days)
	{
		Intent intent = new Intent(this, Up.class);
		intent.putExtra("id", id);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// INTERVAL_DAY is a long, so the product is a long; for days 2 the trigger is now plus
		// 172,800,000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + days * AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}

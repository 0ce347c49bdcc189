/*
 * Fires the alarms that Index schedules and checks Up's two notifications and where their taps
 * lead. Broadcasts with ids other than 10 and 20 post nothing.
 */
package com.dalrono.atheme_big_ben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void indexRemindersPostTheRatingAndWallpaperNotifications() throws Exception {
		Robolectric.buildActivity(Index.class).setup();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// fireAlarm sends each alarm's PendingIntent at once instead of after one or two days, and
		// idle delivers the broadcasts.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		assertEquals(2, notifications.size());
		// Notification ids are 100 plus the alarm id: 10 gives 110, the rating reminder, and 20
		// gives 120.
		Notification rate = notifications.getNotification(110);
		Notification wallpapers = notifications.getNotification(120);

		rate.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The rating link is built from Index.packageId.
		assertEquals("market://details?id=" + Index.packageId, opened.getDataString());
		wallpapers.contentIntent.send();
		assertEquals(WallpaperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherOrMissingIdsPostNothing() {
		// Id 30 and a broadcast with no id extra both post nothing.
		app.sendBroadcast(new Intent(app, Up.class).putExtra("id", 30));
		app.sendBroadcast(new Intent(app, Up.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}
}

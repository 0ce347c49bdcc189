/*
 * Posts a local notification chosen by the integer id extra. Id 10 opens the store details page
 * for Index.packageId to rate the app, and id 20 opens WallpaperActivity. Any other id, including
 * the -1 used when the extra is absent, posts nothing because the title stays null.
 */
package com.dalrono.atheme_big_ben;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Up extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int icon = R.drawable.header;

		int notificationType             = intent.getIntExtra("id", -1);
		Intent notificationIntent        = null;
		CharSequence notificationTitle   = null;
		CharSequence notificationContent = null;
		CharSequence notificationFrom    = null;

		switch(notificationType)
		{
    		case 10:
    			notificationTitle = context.getString(R.string.notificationRateTitle);
    			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Index.packageId));
    			notificationFrom = context.getString(R.string.notificationRateFrom);
    			notificationContent = context.getString(R.string.notificationRateMessage);
    			break;
    		case 20:
    			notificationTitle = context.getString(R.string.notificationWallpapersTitle);
    			notificationIntent = new Intent(context, WallpaperActivity.class);
    			notificationFrom = context.getString(R.string.notificationWallpapersFrom);
    			notificationContent = context.getString(R.string.notificationWallpapersMessage);
    			break;
		}

		if (notificationTitle != null)
		{
			long when = System.currentTimeMillis();
			String tickerText = notificationTitle.toString();
			Notification notification = new Notification(icon, tickerText, when);
			// AUTO_CANCEL removes the notification when it is tapped. INSISTENT repeats its sound
			// until it is cancelled or the notification shade is opened.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
			// The type doubles as the request code, so the rate and wallpaper pending intents stay
			// distinct.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationType, notificationIntent, 0);
			notification.setLatestEventInfo(context, notificationFrom, notificationContent, contentIntent);
			NotificationManager notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
			// The notification id is the type plus 100, so 10 gives 110 and 20 gives 120, and each
			// type replaces only its own earlier notification.
			notificationManager.notify(notificationType + 100, notification);
		}
	}
}

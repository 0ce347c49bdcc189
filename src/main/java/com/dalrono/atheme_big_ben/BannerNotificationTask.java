/*
 * Shows a custom banner notification for a push message whose look and content come from the
 * static fields of PushReceiver, which must be set before the task is executed. The constructor
 * prepares the RemoteViews layout, doInBackground loads the icon bitmap off the UI thread, and
 * onPostExecute fills the layout and posts the notification. Tapping or dismissing the banner
 * broadcasts an open or delete intent carrying the extras of the intent passed in.
 */
package com.dalrono.atheme_big_ben;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public final class BannerNotificationTask extends AsyncTask<Void, Void, Bitmap> {
	Context context;
	RemoteViews views;
	Intent intent;

	public BannerNotificationTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		views = new RemoteViews(context.getPackageName(), R.layout.parse_banner);
	}

	private Bitmap loadBannerIcon() {
		String iconname = PushReceiver.pushIcon;

		// Load icon from URL
		if (iconname.matches("^.*?\\:\\/\\/.*$")) {
			try {
				InputStream in = new URL(iconname).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				// When loading the online icon fails, fall back to an icon
				// bundled with this app.
				if (PushReceiver.pushActivity.matches("^.*?\\:\\/\\/.*$")) {
					// If pushActivity is itself a URL, a generic bundled icon is used; otherwise a
					// pushActivity of "Shop" selects "parse_banner_icon_shop".
					iconname = "parse_banner_icon_url";
				} else {
					iconname = "parse_banner_icon_"
							+ PushReceiver.pushActivity.toLowerCase();
				}
			}
		}

		// Load icon from this app's resource.
		int resid = context.getResources().getIdentifier(iconname, "drawable",
				context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), resid);
	}

	// Executed in background
	@Override
	protected final Bitmap doInBackground(Void... params) {
		return loadBannerIcon();
	}

	// Executed in UI thread
	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		// Notification
		Notification notification;

		// Set background image according to pushTheme and pushColor
		String bkgname = "parse_banner_bkg_" + PushReceiver.pushTheme + "_"
				+ PushReceiver.pushColor;
		int bkgid = context.getResources().getIdentifier(bkgname, "drawable",
				context.getPackageName());
		views.setInt(R.id.parse_banner, "setBackgroundResource", bkgid);

		// Set button image according to pushColor
		String buttonname = "parse_banner_button_" + PushReceiver.pushColor;
		int buttonid = context.getResources().getIdentifier(buttonname,
				"drawable", context.getPackageName());
		views.setInt(R.id.parse_banner_button, "setBackgroundResource", buttonid);

		// Fill in the banner icon
		views.setImageViewBitmap(R.id.parse_banner_icon, bitmap);

		// Fill in the button text
		views.setTextViewText(R.id.parse_banner_button, PushReceiver.pushText);

		// Create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Random random = new Random();

		Intent openintent = new Intent("com.parse.push.intent.OPEN");
		// Both intents copy the received extras so the open and delete handlers get the same push
		// payload, and setPackage keeps the broadcast inside this app.
		openintent.putExtras(intent.getExtras());
		openintent.setPackage(context.getPackageName());

		Intent deleteintent = new Intent("com.parse.push.intent.DELETE");
		deleteintent.putExtras(intent.getExtras());
		deleteintent.setPackage(context.getPackageName());

		// A random request code per PendingIntent keeps the two intents distinct; with
		// FLAG_UPDATE_CURRENT an equal intent under the same code would be reused with its extras
		// overwritten.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,
				random.nextInt(), openintent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deleteIntent = PendingIntent.getBroadcast(context,
				random.nextInt(), deleteintent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		builder.setSmallIcon(R.drawable.icon);
		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(deleteIntent);
		builder.setWhen(0);
		builder.setAutoCancel(true);
		builder.setSound(sound);
		builder.setContent(views);

		// Build the notification.
		notification = builder.build();

		notification.contentView = views;

		// A fixed id of 0 means each new banner replaces the one already shown instead of adding
		// another.
		int notificationId = 0;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) this.context
				.getSystemService(ns);
		notificationManager.notify(notificationId, notification);
	}
}

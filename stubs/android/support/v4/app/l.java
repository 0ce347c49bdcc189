/*
 * Stand-in for the support library's notification builder under the obfuscated names that
 * BannerNotificationTask calls: l.d is the builder (w is the Notification being built, d its content
 * intent), and l.a().a(builder) returns that Notification. It hands on to android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class l {
	public static final class d {
		public Notification w = new Notification();
		public PendingIntent d;

		public d(Context context) {
		}
	}

	public static l a() {
		return new l();
	}

	public Notification a(d builder) {
		builder.w.contentIntent = builder.d;
		return builder.w;
	}
}

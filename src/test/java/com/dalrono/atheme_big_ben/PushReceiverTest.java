/*
 * Sends Parse push broadcasts to the app and checks what PushReceiver makes of them. It covers the
 * banner notification, its fields and fallbacks, where its open and delete intents lead, and when
 * another installed theme app takes the push instead. Icon downloads run through AsyncTask, so
 * they are made synchronous, and a local HTTP server serves the remote icon. PushReceiver keeps
 * the last push's fields in static fields, which the tests read directly.
 */
package com.dalrono.atheme_big_ben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Pushes arrive as the broadcasts that Parse delivers; no test reaches any address but 127.0.0.1. */
public class PushReceiverTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	private HttpServer server;

	@Before
	public void runBannerTasksInline() {
		// Runs each AsyncTask on the calling thread, so the icon download has finished before the
		// banner is inspected.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Only the first test starts a server; a delay of 0 stops it at once.
		if (server != null)
			server.stop(0);
	}

	private void push(String action, String data) {
		// setPackage keeps the broadcast inside this app, and idle delivers it to the receiver.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(PendingIntent intent) throws Exception {
		intent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View banner() {
		// The tests expect PushReceiver's banner under notification id 0.
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals(R.layout.parse_banner, notification.contentView.getLayoutId());
		// apply inflates the RemoteViews into a real view tree so its drawables and texts can be
		// read.
		return notification.contentView.apply(app, null);
	}

	private static Bitmap icon(View banner) {
		return ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.parse_banner_icon)).getDrawable()).getBitmap();
	}

	/**
	 * Checks that tapping or dismissing the banner comes back to PushReceiver with the same data.
	 */
	private void assertBroadcastToPushReceiver(PendingIntent pending, String action, String data) {
		Intent intent = shadowOf(pending).getSavedIntent();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getStringExtra("com.parse.Data"));
		assertEquals(PushReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
	}

	@Test
	public void fullPushPostsItsBannerWhoseTapOpensTheActivity() throws Exception {
		// parse_banner_button_red is 32x12, unlike every bundled banner icon.
		InputStream in = app.getResources().openRawResource(R.drawable.parse_banner_button_red);
		final byte[] png = in.readAllBytes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		// Every field is set, so nothing here falls back to a default.
		String data = new JSONObject().put("intentActivity", "WallpaperActivity").put("intentColor", "blue")
				.put("intentTheme", "light").put("intentText", "New wallpapers").put("intentToast", "Enjoy")
				.put("intentIcon", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png").toString();
		push("com.parse.push.intent.RECEIVE", data);

		View banner = banner();
		// Colour blue with theme light selects the light blue background.
		assertEquals(R.drawable.parse_banner_bkg_light_blue, shadowOf(banner.getBackground()).getCreatedFromResId());
		Button button = banner.findViewById(R.id.parse_banner_button);
		assertEquals("New wallpapers", button.getText().toString());
		assertEquals(R.drawable.parse_banner_button_blue, shadowOf(button.getBackground()).getCreatedFromResId());
		// Height 12 shows that the downloaded image replaced the bundled icon.
		assertEquals(12, icon(banner).getHeight());
		Notification notification = shadowOf(notifications).getNotification(0);
		assertBroadcastToPushReceiver(notification.contentIntent, "com.parse.push.intent.OPEN", data);
		assertBroadcastToPushReceiver(notification.deleteIntent, "com.parse.push.intent.DELETE", data);

		tap(notification.contentIntent);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
		// Both flags must be set; the mask ignores any others.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
		assertEquals(flags, started.getFlags() & flags);
		// The intentToast text is shown when the banner is opened.
		assertEquals("Enjoy", ShadowToast.getTextOfLatestToast());

		// Dismissing only has to go through without throwing; nothing is asserted afterwards.
		tap(notification.deleteIntent);
	}

	@Test
	public void missingOrBadFieldsFallBackAndMalformedJsonPostsNothing() throws Exception {
		// An unknown activity and colour fall back to MoreActivity, its icon, the default text and
		// the dark green background.
		push("com.parse.push.intent.RECEIVE", "{\"intentActivity\": \"Nowhere\", \"intentColor\": \"purple\"}");
		assertEquals("MoreActivity", PushReceiver.pushActivity);
		assertEquals("parse_banner_icon_moreactivity", PushReceiver.pushIcon);
		assertEquals("Get new themes", PushReceiver.pushText);
		assertEquals(R.drawable.parse_banner_bkg_dark_green, shadowOf(banner().getBackground()).getCreatedFromResId());

		// The socket closes when the try ends, leaving a local port that refuses connections.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		push("com.parse.push.intent.RECEIVE", "{\"intentActivity\": \"WallpaperActivity\", \"alert\": \"Hello\", "
				+ "\"intentIcon\": \"http://127.0.0.1:" + closedPort + "/icon.png\"}");
		View banner = banner();
		// With no intentText, the alert field becomes the button text.
		assertEquals("Hello", ((Button) banner.findViewById(R.id.parse_banner_button)).getText().toString());
		// 32, not 12: the failed download leaves the bundled icon in place.
		assertEquals(32, icon(banner).getHeight());

		// Cleared first so a leftover banner cannot satisfy the count below.
		notifications.cancelAll();
		push("com.parse.push.intent.RECEIVE", "{not json");
		// Malformed JSON is dropped and no notification is posted.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void anEarlierQualifyingThemeAppTakesThePush() throws Exception {
		// Another app with Index, MoreActivity and PushReceiver but, at first, no Parse channel
		// meta-data.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.another_theme";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		other.activities = new ActivityInfo[] { component(other, "Index"), component(other, "MoreActivity") };
		other.receivers = new ActivityInfo[] { component(other, "PushReceiver") };
		shadowOf(app.getPackageManager()).installPackage(other);
		push("com.parse.push.intent.RECEIVE", "{\"intentText\": \"Without the push setup\"}");
		// Without that meta-data the other app does not qualify, so this app handles the push.
		assertEquals("Without the push setup", PushReceiver.pushText);

		other.applicationInfo.metaData = new Bundle();
		other.applicationInfo.metaData.putString("com.parse.push.notification_channel", "Alpha Themes");
		// installPackage again replaces the package, now with the channel meta-data.
		shadowOf(app.getPackageManager()).installPackage(other);
		notifications.cancelAll();
		push("com.parse.push.intent.RECEIVE", "{\"intentText\": \"With it\", \"intentActivity\": \"Index\"}");
		// The other app now takes the push: this app's static fields keep the previous push's
		// values and no banner is posted.
		assertEquals("Without the push setup", PushReceiver.pushText);
		assertEquals("MoreActivity", PushReceiver.pushActivity);
		assertEquals(0, shadowOf(notifications).size());
	}

	private static ActivityInfo component(PackageInfo owner, String name) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = owner.packageName;
		info.name = owner.packageName + "." + name;
		info.applicationInfo = owner.applicationInfo;
		return info;
	}

	@Test
	public void openViewsAUriAndStartsNothingOfItsOwnForIndex() throws Exception {
		// An intentActivity that is a URI is opened with ACTION_VIEW.
		push("com.parse.push.intent.RECEIVE", "{\"intentActivity\": \"market://details?id=com.example\"}");
		tap(shadowOf(notifications).getNotification(0).contentIntent);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example", started.getDataString());

		// For Index, the tap starts no activity from PushReceiver.
		push("com.parse.push.intent.RECEIVE", "{\"intentActivity\": \"Index\"}");
		tap(shadowOf(notifications).getNotification(0).contentIntent);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

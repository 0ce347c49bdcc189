/*
 * Starts Index from the launcher intent and checks that the button opens the chooser and that each
 * start schedules the two Up reminders. It also checks that a second start replaces them, that
 * back finishes the screen, and that isPackageInstalled answers correctly for installed and
 * missing packages.
 */
package com.dalrono.atheme_big_ben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class IndexTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherStartsIndexWhichOpensTheChooserSchedulesRemindersAndFinishesOnBack() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Index.class.getName(), launcher.getComponent().getClassName());
		// Taken before the start, so each trigger time lies at about start plus its days.
		long start = System.currentTimeMillis();
		Index index = Robolectric.buildActivity(Index.class, launcher).setup().get();

		index.findViewById(R.id.wallpaperButton).performClick();
		assertEquals(WallpaperChooserActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		// A second start replaces the alarms of the first.
		Robolectric.buildActivity(Index.class, launcher).setup();
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Two alarms, not four, because the second start reuses request codes 10 and 20 and so
		// replaces the first start's alarms.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(Up.class.getName(), sent.getComponent().getClassName());
			// The id encodes the delay: 10 gives 1 day and 20 gives 2.
			long days = sent.getIntExtra("id", 0) / 10;
			assertTrue(days == 1 || days == 2);
			// Allows 60,000 ms between start and the moment each alarm was set.
			assertEquals(start + days * AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);
		}
		// Distinct request codes give distinct PendingIntents.
		assertFalse(alarms.get(0).operation.equals(alarms.get(1).operation));

		index.onBackPressed();
		assertTrue(index.isFinishing());
	}

	@Test
	public void isPackageInstalledKnowsOnlyInstalledPackages() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		// The app's own package counts as installed.
		assertTrue(index.isPackageInstalled(Index.packageId));
		assertFalse(index.isPackageInstalled("com.example.not_installed"));
	}
}

/*
 * Drives AdManager through its host screens and reads what the ad SDKs did. Each MobileCore
 * interstitial leaves one log line under its tag, and Appnext's bubble closes only when the main
 * looper idles. Each case checks which ad a placement brings. It also checks whether the host is
 * then resumed through suspend, which shows as the chooser being started or the screen finishing.
 */
package com.dalrono.atheme_big_ben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Online cases: a test sets internetLive once the screen has resumed, as its ping would. */
public class AdManagerTest extends AppSandbox {
	/**
	 * Trigger names in the order showInterstitial was called, e.g. "interstitial APP_START".
	 */
	private static List<String> interstitials() {
		List<String> shown = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileCore"))
			shown.add(item.msg);
		return shown;
	}

	/**
	 * Runs posted tasks, which is when a shown Appnext bubble closes and calls its closed
	 * callback.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialTriggerFollowsTheHostIndexAndResumesTheHost() {
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		activity.controller.internetLive = true;
		activity.controller.showAd("enterWallpaperMain");
		// Set before startApply so that, once the interstitial closes, the host's suspend opens
		// the chooser.
		activity.setIndex(9991);
		activity.controller.showAd("startApply");
		assertEquals(WallpaperChooserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onBackPressed();
		assertEquals(List.of("interstitial APP_START", "interstitial BUTTON_CLICK", "interstitial APP_EXIT"), interstitials());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appNextBubbleResumesTheHostWhenClosedAndBackOnlyHidesAVisibleOne() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		index.controller.internetLive = true;
		// On Index, back brings the Appnext bubble, not an interstitial.
		index.onBackPressed();
		assertTrue(index.controller.appnextBubble.isBubbleVisible());
		// A second back while the bubble shows only hides it; the close posted at the first show
		// then finds it hidden and never resumes the host.
		index.onBackPressed();
		assertFalse(index.controller.appnextBubble.isBubbleVisible());
		idle();
		assertFalse(index.isFinishing());

		// The bubble is shown again and idle closes it, so the closed callback resumes the host,
		// which finishes.
		index.onBackPressed();
		idle();
		assertTrue(index.isFinishing());
		assertTrue(interstitials().isEmpty());
	}

	@Test
	public void enterIndexShowsOncePerAdManager() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		index.controller.internetLive = true;
		// onCreate already requested enterIndex on this AdManager, so a repeat shows nothing,
		// while a fresh AdManager shows it once.
		index.controller.showAd("enterIndex");
		assertFalse(index.controller.appnextBubble.isBubbleVisible());

		AdManager fresh = new AdManager(index);
		fresh.internetLive = true;
		fresh.showAd("enterIndex");
		assertTrue(fresh.appnextBubble.isBubbleVisible());
	}

	@Test
	public void pausedScreenSkipsTheInterstitialButStillResumesTheHost() {
		ActivityController<Index> screen = Robolectric.buildActivity(Index.class).setup();
		Index index = screen.get();
		index.controller.internetLive = true;
		// While paused, the click still opens the chooser but logs no interstitial.
		screen.pause();
		index.findViewById(R.id.wallpaperButton).performClick();
		assertEquals(WallpaperChooserActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(interstitials().isEmpty());

		screen.resume();
		index.controller.internetLive = true;
		index.findViewById(R.id.wallpaperButton).performClick();
		assertEquals(WallpaperChooserActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("interstitial BUTTON_CLICK"), interstitials());
	}

	@Test
	public void unknownPlacementActsAsNone() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		index.controller.internetLive = true;
		// A placement AdManager does not know brings no ad, yet the flow still ends and this one
		// finishes the screen.
		index.controller.showAd("backPressNowhere");
		assertTrue(index.isFinishing());
		assertTrue(interstitials().isEmpty());
		assertFalse(index.controller.appnextBubble.isBubbleVisible());
	}
}

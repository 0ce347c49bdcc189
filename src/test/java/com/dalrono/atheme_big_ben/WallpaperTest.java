/*
 * Checks WallpaperActivity's button and back key, and then the chooser. For the chooser it covers
 * the gallery of three thumbnails, the preview of the selected one, when the Apply button replaces
 * the hint, and what Apply does. Previews are smaller than the wallpapers, which Apply sets at
 * full size.
 */
package com.dalrono.atheme_big_ben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallpaperTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void wallpaperScreenOpensTheChooserAndFinishesOnBack() {
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		activity.findViewById(R.id.wallpaperButton).performClick();
		assertEquals(WallpaperChooserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chooserListsPreviewsRevealsApplyAndAppliesTheSelectedWallpaper() {
		WallpaperChooserActivity chooser = Robolectric.buildActivity(WallpaperChooserActivity.class).setup().get();
		Gallery gallery = chooser.findViewById(R.id.gallery);
		SpinnerAdapter adapter = gallery.getAdapter();
		// Adapter positions follow this order: dusk, night, day.
		int[] thumbnails = { R.drawable.big_ben_dusk_small, R.drawable.big_ben_night_small, R.drawable.big_ben_day_small };
		assertEquals(thumbnails.length, adapter.getCount());
		for (int i = 0; i < thumbnails.length; i++) {
			// A null convertView makes the adapter build a fresh view for each position.
			ImageView item = (ImageView) adapter.getView(i, null, gallery);
			assertEquals(thumbnails[i], shadowOf(item.getDrawable()).getCreatedFromResId());
		}

		// The first selection (the 1920x1080 dusk, during setup) is previewed but shows no Apply button.
		View apply = chooser.findViewById(R.id.galleryItemButton);
		View hint = chooser.findViewById(R.id.galleryItemHint);
		// Dusk previews at a quarter of each side, 480x270.
		assertPreview(chooser, 480, 270);
		assertEquals(View.INVISIBLE, apply.getVisibility());
		assertEquals(View.VISIBLE, hint.getVisibility());

		// Selects the day wallpaper; idle delivers the selection callback that shows Apply.
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Day previews at 640x400, half of the 1280x800 that Apply sets.
		assertPreview(chooser, 640, 400);
		assertEquals(View.VISIBLE, apply.getVisibility());
		assertEquals(View.GONE, hint.getVisibility());

		// Apply sets the system wallpaper, returns RESULT_OK, shows a toast and finishes.
		apply.performClick();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(1280, wallpaper.getWidth());
		assertEquals(800, wallpaper.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void chooserShowsApplyOnAClickAfterTheFirstSelectionAndFinishesOnBack() {
		WallpaperChooserActivity chooser = Robolectric.buildActivity(WallpaperChooserActivity.class).setup().get();
		Gallery gallery = chooser.findViewById(R.id.gallery);
		// A click on the already selected first item shows Apply, unlike the selection made during
		// setup.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.galleryItemButton).getVisibility());
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
	}

	/**
	 * Reads the bitmap shown in galleryItemImage and checks its size in pixels.
	 */
	private static void assertPreview(Activity chooser, int width, int height) {
		Bitmap preview = ((BitmapDrawable) ((ImageView) chooser.findViewById(R.id.galleryItemImage)).getDrawable()).getBitmap();
		assertEquals(width, preview.getWidth());
		assertEquals(height, preview.getHeight());
	}
}

/*
 * Lets the user browse the drawables named in R.array.wallpapers in a gallery, preview the
 * selected one at reduced size, and set it as the device wallpaper. onCreate builds two parallel
 * lists of resource ids, full image and _small thumbnail, which the adapter and showWallpaper read
 * by the same position. Gallery events drive the preview and, through revealApplyButton, the apply
 * button's visibility. Applying finishes the activity.
 */
package com.dalrono.atheme_big_ben;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperChooserActivity extends BaseActivity
{
	private Gallery gallery;
	/**
	 * Parallel to wallpaperIds: entry i is the thumbnail of wallpaper i, and onCreate only ever
	 * adds to both lists together.
	 */
	private List<Integer> thumbnailIds = new ArrayList<Integer>();
	private List<Integer> wallpaperIds = new ArrayList<Integer>();
	private View applyButton;
	private ImageView previewImage;
	private int selectedIndex = 0;
	private boolean hasSelection = false;
	
	public final class WallpaperAdapter extends BaseAdapter {
		private Context context;
		
		public WallpaperAdapter(Context c) {
			context = c;
		}
		
		public final int getCount() {
			// The count comes from wallpaperIds while views read thumbnailIds, which relies on the
			// two lists having equal length.
			return WallpaperChooserActivity.this.wallpaperIds.size();
		}
		
		public final Object getItem(int position) {
			return Integer.valueOf(position);
		}
		
		public final long getItemId(int position) {
			return position;
		}
		
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Creates a new ImageView on every call and does not reuse convertView.
			ImageView image = new ImageView(this.context);
			Integer drawableId = WallpaperChooserActivity.this.thumbnailIds.get(position);
			image.setImageResource(drawableId.intValue());
			return image;
		}
	}
	
	// Largest power of two that keeps the decoded preview above 240x200
	private static int computeSampleSize(BitmapFactory.Options options)
	{
		int galleryWidth = 240;
		int galleryHeight = 200;
		
		int realHeight = options.outHeight;
        int realWidth = options.outWidth;
        int inSampleSize = 1;
 
        if (realHeight > galleryHeight  || realWidth > galleryWidth ) {
            int halfHeight = realHeight  / 2;
            int halfWidth = realWidth  / 2;

            // Halving stops as soon as either half dimension is no longer above its bound. Example
            // 1920x1080: the halves are 960x540. 540>200 and 960>240 give 2, then 270>200 and
            // 480>240 give 4, then 135 is not above 200, so the result is 4 and a 480x270 decode.
            while ((halfHeight / inSampleSize) > galleryHeight && (halfWidth / inSampleSize) > galleryWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
	}

	public final void suspend()
	{
		// Only -1, set by a back press, closes this screen. Any other index is just reset to 0.
		switch(getIndex())
		{
			case -1:
				finish();
				break;
		}
		setIndex(0);
	}

	protected final void showWallpaper(int index)
	{
		String logResult = "Selected wallpaper " + index + " with ID " + wallpaperIds.get(index);
		
		selectedIndex = index;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options, so the sample size is known
			// before the real decode.
			options.inJustDecodeBounds = true;
	        BitmapFactory.decodeResource(getResources(), wallpaperIds.get(index), options);
	        options.inSampleSize = WallpaperChooserActivity.computeSampleSize(options);
	        options.inJustDecodeBounds = false;
			previewImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), wallpaperIds.get(index), options));
		}
		catch(Exception e)
		{
			// A failed decode keeps the previous preview, while selectedIndex already points at
			// the new position.
			logResult = e.getMessage();
		}
	}

	protected final void revealApplyButton()
	{
		// The first call only records a selection. The invisible button shows on a later call, and
		// the hint is then gone.
		if ((hasSelection) && (applyButton.getVisibility() == View.INVISIBLE))
		{
			applyButton.setVisibility(View.VISIBLE);
			findViewById(R.id.galleryItemHint).setVisibility(View.GONE);
		}
		hasSelection = true;
	}

	protected final void applyWallpaper()
	{
		try
		{
			// Uses the last position passed to showWallpaper, which is 0 until a selection is
			// shown.
			InputStream wallpaper = getResources().openRawResource(wallpaperIds.get(selectedIndex));
			try
			{
				setWallpaper(wallpaper);
			}
			finally
			{
				// The stream is closed whether or not setWallpaper throws.
				wallpaper.close();
			}
			// The activity finishes either way.
			setResult(RESULT_OK);
			Toast.makeText(this, "Wallpaper applied", Toast.LENGTH_SHORT).show();
		}
		catch(IOException e)
		{
			setResult(RESULT_CANCELED);
			Log.e("ThemeTag", e.getMessage());
		}
		finish();
	}

	@Override
	public void onBackPressed()
	{
		controller.showAd("backPressWallpaperChooser");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.controller = new AdManager(this);
		// This placement is typed none, so suspend runs at once with the current index.
		controller.showAd("enterWallpaperChooser");

		Resources resources = getResources();
		
		String packageName = getApplication().getPackageName();
		String[] wallpaperIdentifiers = resources.getStringArray(R.array.wallpapers);
		if (wallpaperIdentifiers.length > 0) {
			
			for (int i = 0; i < wallpaperIdentifiers.length; i++) {

				int wallpaperId = 0;
				int thumbnailId = 0;
				try
				{
					// getIdentifier returns 0 for an unknown name. A wallpaper is kept only if
					// both it and its _small thumbnail resolve.
					wallpaperId = resources.getIdentifier(wallpaperIdentifiers[i], "drawable", packageName);
				}
				catch(Exception e)
				{
					Log.e("ThemeTag", e.getMessage());
				}

				if (wallpaperId != 0) {
					try
					{
						thumbnailId = resources.getIdentifier(wallpaperIdentifiers[i] + "_small", "drawable", packageName);
					}
					catch(Exception e)
					{
						Log.e("ThemeTag", e.getMessage());
					}
					if (thumbnailId != 0) {
						this.wallpaperIds.add(Integer.valueOf(wallpaperId));
						this.thumbnailIds.add(Integer.valueOf(thumbnailId));
					}
				}
			}
		}

		if (this.thumbnailIds.isEmpty())
		{
			// Nothing to show: the layout is never set and the activity ends.
			Toast.makeText(this, "No wallpapers to select from", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			if (1 == this.thumbnailIds.size())
			{
				this.selectedIndex = 0;
				// applyButton is still null here. hasSelection is false on this call, so the
				// visibility check is never evaluated and only hasSelection is set. The next
				// revealApplyButton call, for example from a gallery selection, then shows the
				// button.
				revealApplyButton();
			}
			setContentView(R.layout.wallpaper_chooser);

			this.gallery = ((Gallery)findViewById(R.id.gallery));
			this.gallery.setAdapter(new WallpaperAdapter(this));

			this.previewImage = ((ImageView)findViewById(R.id.galleryItemImage));
			this.previewImage.setWillNotCacheDrawing(true);
			this.previewImage.setDrawingCacheEnabled(false);

			this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// A tap only counts toward revealing the apply button. Loading the preview
					// happens in onItemSelected.
					revealApplyButton();
				}
			});
			this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public final void onItemSelected(AdapterView<?> parent, View v, int position, long id)
				{
					revealApplyButton();
					showWallpaper(position);
				}

				public final void onNothingSelected(AdapterView<?> parent)
				{}
			});
			this.applyButton = findViewById(R.id.galleryItemButton);
			this.applyButton.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View v)
				{
					applyWallpaper();
				}
			});
		}
	}
}

/*
 * Shows the main wallpaper screen and routes its exits through AdManager. A caller sets an index
 * and requests a placement, and the ad code later calls suspend, which acts on that index.
 */
package com.dalrono.atheme_big_ben;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class WallpaperActivity extends BaseActivity
{
	@Override
	public final void suspend()
	{
		// -1 comes from back presses and finishes the activity. 9991 comes from the wallpaper
		// button and opens the chooser. The index returns to 0 in every case.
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
		controller.showAd("backPressWallpaperMain");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutmain_wallpaper);

		this.controller = new AdManager(this);
		controller.showAd("enterWallpaperMain");

		final Button wallpaperButton = (Button)findViewById(R.id.wallpaperButton);
		wallpaperButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				// Set before showAd because this placement's type is none, so suspend runs
				// immediately and must already see 9991.
				setIndex(9991);
				controller.showAd("startWallpaperChooserMain");	
			}
		});
	}
}

/*
 * Decides, per named placement, whether to show a MobileCore interstitial, an AppNext bubble
 * pop-up or no ad, and then hands control back to the host activity. A placement goes through
 * showAd, which looks up its ad type, sets the host index to -1 for most back presses, and calls
 * showInterstitial or showAppNextAd. Those paths end in finishAd, either at once or from an SDK
 * callback. finishAd calls hostActivity.suspend, so the activity acts on the index it set before
 * asking. The none type calls suspend directly, and a back press while the bubble is visible only
 * closes the bubble.
 */
package com.dalrono.atheme_big_ben;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.KeyEvent;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.HashMap;
import java.util.Map;

public final class AdManager {
	// Mobilecore for interstitial ads
    protected static String mobileCoreKey = "YOUR_MOBILECORE_DEVELOPER_HASH";
    // AppNext for bubble ads in Index
    protected static String appnextAppId = "YOUR_APPNEXT_APP_ID";
    /**
     * Placement name to ad type: mobileCore, appNext or none. Names missing from the map are
     * handled by showAd as none.
     */
    protected Map<String, String> placementAdTypes = new HashMap<String, String>();
    
    protected BaseActivity hostActivity;
    
	private Boolean sdkDisabled = false;

	/**
	 * Latches after the first enterIndex request, so later ones return from showAd with no ad and
	 * no suspend.
	 */
	boolean enterIndexSent = false;
	
    public Appnext appnextBubble = null;
    /**
     * popupOpened and bubbleHidden are shared by the AppNext opened callback and the 5 second
     * fallback timer in showAppNextAd. The timer reads popupOpened, and the callback reads
     * bubbleHidden to close a bubble that opened after the fallback had already run.
     */
    public Boolean popupOpened = false;
    public Boolean bubbleHidden = false;
    public Boolean backPressed = false;
    
    protected LoadingDialog loadingDialog;
    protected LoadingDialog popupDialog;
    
	/**
	 * Set by pauseInterstitial and cleared by resumeInterstitial. While it is set,
	 * showInterstitial skips the SDK and calls finishAd.
	 */
	protected boolean adSuppressed = false;
	
	/**
	 * Result of the single ping run in the constructor. isNetworkAvailable returns it only while
	 * the system also reports a connected network.
	 */
	protected boolean internetLive = true;
	
	public AdManager(BaseActivity activity) {
		this.hostActivity = activity;
		
		// Runs before MobileCore.init below so the SDK receives the rebuilt key.
		buildAppKey();
		
		placementAdTypes.put("enterWallpaperMain",				"mobileCore");
		placementAdTypes.put("enterWallpaperChooser",			"none"		);

		// The event happens before back is proccessed
		// The ad is called and after its finished execute ready for finishAd();
		placementAdTypes.put("backPressWallpaperMain",			"mobileCore");
		placementAdTypes.put("backPressWallpaperChooser",		"none"		);

		placementAdTypes.put("startWallpaperChooserIndex",		"mobileCore");
		placementAdTypes.put("startWallpaperChooserMain",		"none"		);
		placementAdTypes.put("enterIndex",						"appNext"	);
		placementAdTypes.put("enterMore",						"none"		);
		placementAdTypes.put("startApply",						"mobileCore");
		placementAdTypes.put("startRate",						"mobileCore");
		placementAdTypes.put("startMore",						"mobileCore");
		
		placementAdTypes.put("backPressIndex",					"appNext"	);

		placementAdTypes.put("backPressMore",					"none"		);
		
		// Sets internetLive before any ad can be requested. waitFor holds the constructor until
		// ping exits.
		checkInternet();
		
		loadingDialog = new LoadingDialog(this.hostActivity);
		loadingDialog.setTitle(R.string.notificationLoading);
		loadingDialog.setIcon(R.drawable.icon);
		loadingDialog.setCancelable(false);
		if ((mobileCoreKey.length() > 0) && (!sdkDisabled))
			MobileCore.init(activity, mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION, new MobileCore.AD_UNITS[] { MobileCore.AD_UNITS.INTERSTITIAL });
		
		// Without an app id appnextBubble stays null, which makes showAppNextAd fall back to the
		// interstitial.
		if ((appnextAppId.length() > 0) && (!sdkDisabled)) {
			appnextBubble = new Appnext(activity);
			appnextBubble.setAppID(appnextAppId);
		}
	}
	
	private void showAppNextAd(boolean back) {
		backPressed = back;
		// A back press while the bubble is visible only closes it: the old Appnext object is
		// replaced by a fresh one with the same id, and finishAd is not called, so the activity
		// stays open.
		if ((backPressed) && (isBubbleShowing())) {
			appnextBubble.hideBubble();
			appnextBubble = new Appnext(this.hostActivity);
			appnextBubble.setAppID(appnextAppId);
		}
		else {
			if (appnextBubble == null) {
				showInterstitial();
			}
			else {
				if (!isNetworkAvailable()) {
					finishAd();
				}
				else if (sdkDisabled) {
					finishAd();
				}
				else {
					popupDialog = new LoadingDialog(this.hostActivity);
					popupDialog.setTitle(R.string.notificationLoading);
					popupDialog.setIcon(R.drawable.icon);
					popupDialog.setCancelable(false);

					// Closing the pop-up is what hands control back to the activity.
					appnextBubble.setPopupClosedCallback(new PopupClosedInterface() {
						public final void popupClosed()
						{
							finishAd();
						}
					});
					appnextBubble.setPopupOpenedInterface(new PopupOpenedInterface()
					{
						public final void popupOpened()
						{
							popupOpened = true;
							// bubbleHidden is true only once the fallback has run, so a pop-up
							// that opens late has its bubble hidden and its Appnext object
							// replaced.
							if ((bubbleHidden) && (appnextBubble != null) && (appnextBubble.isBubbleVisible())) {
								appnextBubble.hideBubble();
								appnextBubble = new Appnext(hostActivity);
								appnextBubble.setAppID(appnextAppId);
							}
							if (popupDialog != null)
								popupDialog.dismiss();
						}
					});
					try
					{
						// If the bubble is already visible, nothing new is shown and no finishAd
						// follows.
						if (!appnextBubble.isBubbleVisible()) {
							popupDialog.show();
							popupOpened = false;
							bubbleHidden = false;
							appnextBubble.showBubble();
							// Fall back to an interstitial if the pop-up has not opened in time
							new Handler().postDelayed(new Runnable() {
								public final void run()
								{
									if (!popupOpened) {
										bubbleHidden = true;
										popupDialog.dismiss();
										showInterstitial();
									}
								}
							}, 5000 );
						}
					}
					catch(Exception ex)
					{
						// Any failure while showing the bubble takes the same fallback as the
						// timer.
						bubbleHidden = true;
						popupDialog.dismiss();
						showInterstitial();
					}
				}
			}
		}
	}
	
	// Rebuilds the MobileCore key from the stored string, using the lengths of the package name's segments
	private void buildAppKey() {
		String packageName = this.hostActivity.getPackageName();
		
		int currentSection = 0;
		int currentOffset = 0;
		int dotNumber = 0;
		int maxLength = packageName.length();
		int appkeyLength = mobileCoreKey.length();
		
		String newKey = "";
		
		// Keys of 30 characters or fewer are left unchanged. Example with package a.bc (length 4):
		// the dot at i=1 gives offset 1 and appends key characters 1 to 3. After the loop
		// dotNumber is 2 and the offset is 1+2=3, so characters 6 to 8 are appended. Then every
		// second character from index 9 to the end follows.
		if (appkeyLength > 30) {
			for (int i = 0; i < maxLength; i += 1) {
				String c = String.valueOf(packageName.charAt(i));
	 			if (c.matches("\\.")) {
	 				dotNumber += 1;
	 				// currentOffset adds up the lengths of the segments so far, and
	 				// (dotNumber-1)*3 steps past the three characters already taken for each
	 				// earlier segment.
	 				currentOffset += (i - currentSection);
	 				currentSection = i + 1;
	 				newKey +=  mobileCoreKey.substring((dotNumber-1)*3+currentOffset, (dotNumber-1)*3+currentOffset+3);
 				}
			}
			dotNumber += 1;
			currentOffset += (maxLength - currentSection);
			newKey +=  mobileCoreKey.substring((dotNumber-1)*3+currentOffset, (dotNumber-1)*3+currentOffset+3);
			
			for (int j = (dotNumber-1)*3+currentOffset+3; j < appkeyLength; j += 2) {
				newKey +=  mobileCoreKey.substring(j, j+1);
			}

			mobileCoreKey = newKey;
		}
	}
	
	private boolean isBubbleShowing() {
		return (appnextBubble != null) && (appnextBubble.isBubbleVisible());
	}

	public final void pauseInterstitial()
	{
		adSuppressed = true;
	}
	
	public final void showAd(String placement) {
		// Back presses are recognized by the backPress prefix. For mobileCore and none they set
		// index -1 so suspend closes the activity. For appNext they do so only when no bubble is
		// showing, because otherwise that press just closes the bubble.
		boolean backPressed = placement.matches("^backPress.*");
				
		String adType;

		if ("enterIndex" == placement) {
			if (enterIndexSent) {
				return;
				
			}
			else {
				enterIndexSent = true;
			}
		}
		
		adType = placementAdTypes.get(placement);
		// Unknown placements fall into the none branch, which suspends at once.
		if (adType == null)
			adType = "none";

		if ("mobileCore" == adType) {
			if (backPressed) {
				hostActivity.setIndex(-1);
			}
			showInterstitial();
		}
		if ("appNext" == adType) {
			if (backPressed) {
				if (!isBubbleShowing()) {
					hostActivity.setIndex(-1);
				}
				showAppNextAd(true);
			}
			else
				showAppNextAd(false);
		}
		// No ad: suspend runs directly, and the loading dialog is not touched.
		if ("none" == adType) {
			if (backPressed)
				hostActivity.setIndex(-1);
			hostActivity.suspend();
		}
	}

	public final void resumeInterstitial()
	{
		adSuppressed = false;
	}

	
	protected final void showInterstitial() {
		if (!isNetworkAvailable())
			finishAd();
		else if (sdkDisabled)
			finishAd();
		else if (mobileCoreKey.length() == 0)
			finishAd();
		else if (!adSuppressed) {
			MobileCore.AD_UNIT_SHOW_TRIGGER trigger;
			// The trigger follows the host index. 0 gives APP_START; -1, set by back-press
			// placements, gives APP_EXIT; any other value, such as 9991, gives BUTTON_CLICK.
			switch(hostActivity.getIndex()) {
				case 0:
					trigger = MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START;
					break;
				case -1:
					trigger = MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT;
					break;
				default:
					trigger = MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK;
					break;
			}
	        try
	        {
				// finishAd runs from onConfirmation for any callback type, and also when the call
				// throws.
				MobileCore.showInterstitial(this.hostActivity, trigger, new CallbackResponse()
		        {
		            @Override
		            public void onConfirmation(CallbackResponse.TYPE type)
		            {
		            	finishAd();
		            }
				});
	        }
	        catch(Exception e)
	        {
            	finishAd();
	        }
		}
		else
			finishAd();
	}
	
	/**
	 * suspend reads the index the caller set before showAd. For example, -1 makes
	 * WallpaperActivity finish and 9991 makes it open the chooser.
	 */
	protected final void finishAd() {
		loadingDialog.dismiss();
		hostActivity.suspend();
	}
	
	/**
	 * The constructor's callers set setCancelable(false), so the back key does not dismiss it.
	 * onKeyDown only delegates to AlertDialog.
	 */
	final class LoadingDialog extends AlertDialog
	{
		public LoadingDialog(Context context)
		{
			super(context);
		}

		@Override
		public final boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The ping result counts only when the active network is reported both available and
		// connected. Otherwise the result is false.
		if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected()))
		    return internetLive;
		else
		    return false;
	}
	
	public final void checkInternet() {
		 Runtime runtime = Runtime.getRuntime();
		    try
		    {
		        // Sends one echo request with a 2 second wait, and exit value 0 means a reply
		        // arrived. Any exception, including an interrupted wait, leaves internetLive
		        // false.
		        Process pingProcess = runtime.exec("ping -c 1 -W 2 " + "www.google.com");
		        int exitValue = pingProcess.waitFor();
		        pingProcess.destroy();
		        internetLive = (exitValue == 0);
		        return;
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		    internetLive = false;
	}
}

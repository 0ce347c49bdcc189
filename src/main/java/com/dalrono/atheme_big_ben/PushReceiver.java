/*
 * Handles Parse push messages for this theme app. onPushReceive parses the message's JSON into the
 * static push fields, replacing each missing or invalid value with a default derived from the
 * target activity, then starts a BannerNotificationTask. Later, onPushOpen reads pushActivity and
 * pushToast to decide what to open. The static fields are the only link between receive and open,
 * so an open acts on the most recently received push. When several installed apps match the same
 * push setup, only the first one listed by the package manager processes the message, and the
 * others ignore it.
 */
package com.dalrono.atheme_big_ben;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {

	public static String pushActivity = "";
	public static String pushColor    = "";
	public static String pushTheme    = "";
	public static String pushIcon     = "";
	public static String pushText     = "";
	/**
	 * Empty means onPushOpen shows no toast.
	 */
	public static String pushToast    = "";
	
	@Override
	public void onPushDismiss(Context context, Intent intent) {
		super.onPushDismiss(context, intent);
	}
	
	// Only the first installed theme app with the same push setup handles the push
	private static boolean isPrimaryThemeApp(Context context) {
		// Starts true, so an empty match list lets this app handle the push; that includes the
		// case where listing packages throws.
		boolean isPrimary = true;
		
		List<String> packageList = new ArrayList<String>();
		try {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for(PackageInfo packageInfo : packages) {
				ActivityInfo[] activities = null;
				ActivityInfo[] receivers = null;
				boolean channelFound = false;
				try {
					// Three lookups per package. Any failure, or a package without activities or
					// receivers, skips that package.
					activities = context.getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES).activities;
					receivers = context.getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_RECEIVERS).receivers;
				    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);

				    if (appInfo != null && appInfo.metaData != null) {
				        // channelFound requires this meta-data key to equal the shared channel
				        // name exactly.
				        String notificationChannel = appInfo.metaData.getString("com.parse.push.notification_channel");
				        if (notificationChannel != null) {			        	
				        	if (notificationChannel.equals("Alpha Themes")) {
				        		channelFound = true;
				        	}
				        }
				    }
					
					if (activities == null || receivers == null)
						continue;
				} catch (Exception e) {
					continue;
				}
				boolean foundIndex = false;
				boolean foundMore = false;
				boolean foundPushHandler = false;
				for (ActivityInfo activity : activities) {
					if (activity.name.matches("^.*?\\.Index$"))
						foundIndex = true;
					if (activity.name.matches("^.*?\\.MoreActivity$"))
						foundMore = true;
				}
				for (ActivityInfo receiver : receivers) {
					if (receiver.name.matches("^.*?\\.PushReceiver$"))
						foundPushHandler = true;
				}
				// A package qualifies only with activities ending in .Index and .MoreActivity, a
				// receiver ending in .PushReceiver, and the matching channel.
				if (foundIndex && foundMore && foundPushHandler && channelFound)
					packageList.add(packageInfo.packageName);
			}
		} catch (Exception e) {
			Log.e("ThemeTag", e.getMessage());
		}
		
		if (packageList.size() != 0) {
			// Order is whatever getInstalledPackages returned. Only the first qualifying package
			// counts as primary.
			if (packageList.get(0).matches(context.getPackageName()))
				isPrimary = true;
			else
				isPrimary = false;
		}

		return isPrimary;
	}
	
	@Override
	public void onPushOpen(Context context, Intent intent) {
		super.onPushOpen(context, intent);

		if (!pushActivity.equals("Index")) {
			Intent pIntent = null;
			if (pushActivity.matches("^.*?\\:\\/\\/.*$")) {
				pIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushActivity));
				pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				try {
					pIntent = new Intent(context, Class.forName(context.getPackageName() + "." + pushActivity));
				} catch (Exception e) {
					pIntent = new Intent(context, Index.class);
				}
			}

	       // CLEAR_TOP brings an existing instance of the target to the top of its task, and
	       // NEW_TASK is required because a receiver context has no activity task.
	       pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       context.startActivity(pIntent);
		}
		if (!pushToast.equals(""))
			Toast.makeText(context, pushToast, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPushReceive(Context context, Intent intent) {
		// Non-primary apps do nothing, and super.onPushReceive is not called, so the base
		// receiver's handling is skipped entirely.
		if (isPrimaryThemeApp(context)) {
			try {
				// The payload arrives as a JSON string in the com.parse.Data extra. A parse
				// failure is logged and the push is dropped.
				String data = intent.getExtras().getString("com.parse.Data");
				JSONObject json = new JSONObject(data);
	
				try {
					// org.json getString throws when the key is missing, so each block's catch
					// supplies that field's default.
					pushActivity = json.getString("intentActivity");
					if (pushActivity != null) {
						if (!pushActivity.matches("^.*?\\:\\/\\/.*$")) {
							try {
								// A name that is not a URI must load as a class in this package;
								// otherwise the target becomes MoreActivity.
								Class.forName(context.getPackageName() + "." + pushActivity);
							} catch (ClassNotFoundException e) {
								throw new Exception("Invalid intentActivity activity");								
							}
						}
					}
					else
						throw new Exception("Empty intentActivity");
				} catch (Exception e) {
					pushActivity = "MoreActivity";
				}
				try {
					pushColor = json.getString("intentColor");
					if (pushActivity != null) {
						if (!pushColor.matches("^(red|orange|yellow|green|blue)$"))
							throw new Exception("Invalid intentColor");
					}
					else
						throw new Exception("Empty intentColor");
				} catch (Exception e) {
					if (pushActivity.matches("^.*?\\:\\/\\/.*$"))
						pushColor = "orange";
					else if (pushActivity.equals("Index"))
						pushColor = "blue";
					else if (pushActivity.equals("MoreActivity"))
						pushColor = "green";
					else
						pushColor = "red";
				}
				
				
				try {
					pushTheme = json.getString("intentTheme");
					if (pushTheme != null) {
						if (!pushTheme.matches("^(light|dark)$"))
							throw new Exception("Invalid intentTheme");
					}
					else
						throw new Exception("Empty intentTheme");
				} catch (Exception e) {
					pushTheme = "dark";
				}

				try {
					pushIcon = json.getString("intentIcon");
					if (pushIcon != null) {
						if (!pushIcon.matches("^.*?\\:\\/\\/.*$"))
							throw new Exception("Invalid intentIcon");
					}
					else
						throw new Exception("Empty intentIcon");
				} catch (Exception e) {
					if (pushActivity.matches("^.*?\\:\\/\\/.*$"))
						pushIcon = "parse_banner_icon_url";
					else
						pushIcon = "parse_banner_icon_" + pushActivity.toLowerCase();
				}
				
				try {
					// The text falls back from intentText to the standard alert field, then to a
					// fixed phrase chosen by the target.
					pushText = json.getString("intentText");
					if (pushText == null) {
						throw new Exception("Empty alert");
					}
				} catch (Exception e) {
					try {
						pushText = json.getString("alert");
						if (pushText == null) {
							throw new Exception("Empty intentText");
						}
					} catch (Exception e2) {
						if (pushActivity.matches("^.*?\\:\\/\\/.*$"))
							pushText = "Check this out";
						else if (pushActivity.equals("Index"))
							pushText = "We have missed you";
						else if (pushActivity.equals("MoreActivity"))
							pushText = "Get new themes";
						else
							pushText = "Check this out";
					}
				}

				try {
					pushToast = json.getString("intentToast");
					if (pushToast == null) {
						throw new Exception("Empty intentToast");
					}
				} catch (Exception e) {
					pushToast = "";
				}
				
				// Started only after all six fields have been assigned.
				new BannerNotificationTask(context, intent).execute();
			} catch (JSONException e) {
				Log.e("ThemeTag", e.getMessage());
			}
		}
	}
}

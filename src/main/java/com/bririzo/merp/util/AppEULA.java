/*
 * Shows a license dialog until the user accepts it, keeping the answer in default
 * SharedPreferences under a key tied to EULA_VERSION. show runs the callback at once when the
 * license was already accepted, or after Accept; Decline finishes the activity, and the callback
 * never runs.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.AndroidException;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.DialogUtil;

/**
 * End User License.
 */
public class AppEULA {
	private static final String EULA_PREFIX = "appeula";
	private static final int EULA_VERSION = 1;
	private Activity mContext;

	public AppEULA(Activity context) {
		mContext = context;
	}

	private PackageInfo getPackageInfo() {
		// Stays null when the package manager call fails, which show turns into version 0 in the
		// title, giving the app name followed by " v0".
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		} catch (AndroidException e) {
			AnalyticsUtil.shared().logError("Unable to get package info", e);
			e.printStackTrace();
		} catch (Exception e) {
			AnalyticsUtil.shared().logError("Unable to get package info", e);
			e.printStackTrace();
		}
		return pi;
	}

	private static boolean isEULAAccepted(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(getEULAPrefsKey(), false);
	}

	private static void setEULAAccepted(Context context, boolean accepted) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(getEULAPrefsKey(), accepted);
		// commit writes synchronously, so the flag is stored before the accept callback runs.
		edit.commit();
	}

	public void show(Runnable onAccept) {
		PackageInfo versionInfo = getPackageInfo();

		if (!isEULAAccepted(mContext)) {
			int version = versionInfo != null ? versionInfo.versionCode : 0;
			String title = mContext.getString(R.string.app_name) + " v" + version;

			DialogUtil
				.confirmDialog(mContext)
				.setTitle(title)
				.setMessage(R.string.eula)
				.setOkAction(R.string.accept, () -> {
					setEULAAccepted(mContext, true);
					// Let orientation follow the sensor
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

					if (onAccept != null) {
						onAccept.run();
					}
				})
				.hideNegativeBtn()
				.setNeutralAction(R.string.decline, () -> {
					// Orientation is released on decline too, before the activity finishes.
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					mContext.finish();
				})
				.show();
		} else {
			if (onAccept != null) {
				onAccept.run();
			}
		}
	}

	private static String getEULAPrefsKey() {
		// The key is EULA_PREFIX followed by EULA_VERSION, here "appeula1"; raising the version
		// gives a new key, so an earlier acceptance no longer counts and the dialog shows again.
		return EULA_PREFIX + EULA_VERSION;
	}
}

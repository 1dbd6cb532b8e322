/*
 * Shows the licence dialog only while the accepted flag is false in the default preferences. The
 * message is the updates text followed directly by the licence text, with no separator. Both
 * button listeners share the preferences and activity captured when show() runs.
 */
package com.example.numberit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Licence agreement shown on the first start. Accepting is remembered in the default preferences;
 * declining closes the activity. Back does not dismiss it.
 */
public class SimpleEula {

	/**
	 * The same key is read in show() and written by Accept, so renaming it makes the licence
	 * appear again for anyone who accepted before.
	 */
	private static final String EULA_ACCEPTED = "eulaAccepted";

	private Activity mActivity;

	public SimpleEula(Activity context) {
		mActivity = context;
	}

	public void show() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (prefs.getBoolean(EULA_ACCEPTED, false))
			return;

		String message = mActivity.getString(R.string.updates) + mActivity.getString(R.string.eula);
		new AlertDialog.Builder(mActivity)
			.setTitle(mActivity.getString(R.string.app_name))
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(EULA_ACCEPTED, true);
					// commit() writes synchronously, so a show() straight after acceptance already
					// returns early.
					editor.commit();
					dialog.dismiss();
				}
			})
			.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The flag is left false, so the next show() asks again.
					mActivity.finish();
				}
			})
			.show();
	}
}

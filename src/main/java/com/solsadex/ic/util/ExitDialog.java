/*
 * Shows a confirmation dialog whose Yes button ends the session in one of two ways, chosen by
 * mode. Mode 0 resets the update-rejected flag in the "InstaUpgradePrefs" file and finishes the
 * current activity; any other mode wipes the whole "InstaPrefs" file and reopens
 * LoginNavigationDrawerActivity. Both paths empty AppGlobals.mdn first.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

public class ExitDialog {

	private int mode;
	private Activity activity;
	private String message;
	private AlertDialog dialog;
	private SharedPreferences prefs;

	public ExitDialog(Activity activity, String message, int mode) {
		this.activity = activity;
		this.message = message;
		this.mode = mode;
	}

	public void show() {

		prefs = activity.getSharedPreferences("InstaUpgradePrefs",
				Context.MODE_PRIVATE);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(
				R.layout.alert_dialog_exit_app, null);

		builder.setView(view);
		CustomTextView txtAlertTitle = (CustomTextView) view
				.findViewById(R.id.txtAlertTitle);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		Button btnYes = (Button) view.findViewById(R.id.btnYes);

		// The listeners read the dialog field, which is only set by builder.create() further down;
		// clicks cannot arrive before show(), so it is set by then.
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AppGlobals.mdn = "";
				if (mode == 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("ISAPP_UPDATE_REJECTED", false);
					editor.commit();
					dialog.dismiss();
					activity.finish();

				} else {
					clearPrefs();
					dialog.dismiss();
					Intent intent = new Intent(activity,
							LoginNavigationDrawerActivity.class);
					// If a login activity already sits lower in the task, CLEAR_TOP finishes every
					// activity above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

			}
		});
		txtAlertTitle.setText(message);

		dialog = builder.create();
		// A transparent window background lets only the inflated layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

	}

	public void clearPrefs() {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				"InstaPrefs", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

}

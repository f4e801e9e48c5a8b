/*
 * Builds the about screen: it reads the installed version name, shows it, opens the privacy policy
 * page in the in-app Browser activity, and offers an upgrade button that opens the store listing
 * for this package through a chooser. The button is hidden when the "version" value saved in the
 * "InstaUpgradePrefs" preferences matches the installed version name (ignoring case) or is "NA".
 * onResume repeats that check with the values read in onCreateView, so onCreateView must run
 * first.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsadex.ic.ym.R;

public class AboutUsFragment extends Fragment {

	private Activity activity;
	private TextView versionNameText;
	private Button upgradeButton;
	private String appVersionName, savedVersion;
	/**
	 * Static, so every instance shares it, and each onCreateView call reassigns it before the
	 * upgrade click listener reads it.
	 */
	private static SharedPreferences upgradePrefs;
	private TextView privacyPolicyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View view = inflater.inflate(
				R.layout.fragment_about_us, container, false);

		activity = getActivity();

		try {

			final PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			// If the lookup throws, appVersionName stays null, and the label below shows "Version:
			// null".
			appVersionName = packageInfo.versionName;

		} catch (final PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		upgradeButton = (Button) view.findViewById(R.id.btnVerionUpgrade);
		
		privacyPolicyText = (TextView) view.findViewById(R.id.txtPrivacyPolicy);

		privacyPolicyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					Intent i=new Intent(activity, Browser.class);
					i.putExtra("URL", "http://www.carrier.example/personal/home/privacypolicy.html");
					startActivity(i);
					
				} catch (Exception e) {
				}
			}
		});

		// Version Upgrade
		upgradePrefs = activity.getSharedPreferences("InstaUpgradePrefs",
				Context.MODE_PRIVATE);

		// The empty default never equals a real version name, so with nothing saved the button
		// stays visible.
		savedVersion = upgradePrefs.getString("version", "");

		if (savedVersion.equalsIgnoreCase(appVersionName)
				|| savedVersion.equalsIgnoreCase("NA")) {
			upgradeButton.setVisibility(View.GONE);
		}
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor prefsEditor = upgradePrefs.edit();
				// The flag is written synchronously with commit before the store chooser opens.
				prefsEditor.putBoolean("ISAPP_UPDATE_REJECTED", true);
				prefsEditor.commit();

				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse("market://details?id="
						+ activity.getPackageName()));
				activity.startActivity(Intent.createChooser(in, "Choose the App"));

			}
		});

		versionNameText = (TextView) view
				.findViewById(R.id.txtVersionName);
		versionNameText.setText("Version: " + appVersionName);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (savedVersion.equalsIgnoreCase(appVersionName)
				|| savedVersion.equalsIgnoreCase("NA")) {
			upgradeButton.setVisibility(View.GONE);
		}
	}
}

/*
 * Asks a remote service whether the app needs an upgrade and, when the reply says so, shows a
 * non-cancellable dialog that opens the store listing and closes the activity. checkForUpdate
 * loads preferences into a static field, then runs an AsyncTask. Its background step sends the
 * encoded version and OS in the URL path. Its main-thread step decodes the reply, saves the
 * returned version and decides whether to prompt. The static prefs field is shared by both methods
 * and must be set before the reply is handled, which checkForUpdate does first.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker
{
	/**
	 * Shared between both methods; each call to either method reassigns it.
	 */
	private static SharedPreferences prefs = null;

	public static void checkForUpdate(final Activity activity)
	{
		prefs = activity.getSharedPreferences("InstaUpgradePrefs", Context.MODE_PRIVATE);
		prefs.getBoolean("ISAPP_UPDATE_REJECTED", false);

		AsyncTask<Void, Void, String> updateAsyncTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				return fetchVersion(params);
			}

			@Override
			protected void onPostExecute(String result)
			{
				handleVersionResponse(result);
			}

			// Returns null on any failure, including connection errors and error HTTP statuses
			// where getInputStream throws; the post-execute step then does nothing.
			protected String fetchVersion(Void... params)
			{

				HttpURLConnection urlConnection = null;
				String response = null;
				try
				{

					JSONObject req = new JSONObject();
					// Each field is encoded on its own, then the whole JSON text is encoded again
					// and appended to the URL path; no request body is written.
					req.put("version", CryptoUtil.encode("2.1.7"));
					req.put("os", CryptoUtil.encode("Android"));
					String requestParam = CryptoUtil.encode(req.toString());
					URL url = new URL("https://service.example/instacare2/service/instacare/updateversion/ANDROID/" + requestParam);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setRequestMethod("POST");
					// The attempt fails after 5 seconds if no connection is made, or after 25
					// seconds without data while reading.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(25000);
					InputStream responseStream = new BufferedInputStream(urlConnection.getInputStream());
					response = PostRequestTask.readStream(responseStream);
					responseStream.close();

				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					// Disconnect runs on both the success and failure paths.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
				return response;
			}

			private void handleVersionResponse(String result)
			{
				if (result != null)
				{
					JSONObject jsonObj;
					try
					{
						jsonObj = new JSONObject(result);
						String status_code = CryptoUtil.decode(jsonObj.getString("status_code"));
						String response = CryptoUtil.decode(jsonObj.getString("response"));

						// Only status code "00", in any letter case, counts as success; any other
						// code is dropped without feedback.
						if (status_code.equalsIgnoreCase("00"))
						{
							JSONObject responseObj = new JSONObject(response);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("version", responseObj.getString("version"));
							// commit writes synchronously, so the stored version is saved before
							// the prompt decision.
							editor.commit();
							// A status of "0" triggers the prompt; the finishing check keeps a
							// dialog from being attached to an activity that is closing.
							if (responseObj.getString("status").equals("0") && !activity.isFinishing())
								showUpgradeDialog(activity, responseObj.getString("message"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		updateAsyncTask.execute();
	}

	public static void showUpgradeDialog(final Activity activity, String versionMessage)
	{
		prefs = activity.getSharedPreferences("InstaUpgradePrefs", Context.MODE_PRIVATE);
		// The store action is the dialog's only button, and with setCancelable(false) choosing it
		// is the only way to leave the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setNegativeButton("Upgrade", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String appPackageName = activity.getPackageName();
				// The market scheme targets an installed store app; the chooser lets the user pick
				// which handler opens it.
				intent.setData(Uri.parse("market://details?id=" + appPackageName));
				activity.startActivity(Intent.createChooser(intent, "Choose the App"));
				// The activity is finished right after the chooser is launched.
				activity.finish();
			}
		}).setMessage(versionMessage);

		AlertDialog alert = alertDialog.create();
		alert.setCancelable(false);
		alert.show();
	}
}

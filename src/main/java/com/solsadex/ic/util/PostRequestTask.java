/*
 * Sends a POST on a background thread and reports the outcome through ResultCallback. onPreExecute
 * shows a progress dialog unless silent and starts a timer; doInBackground sends the request and,
 * if that fails while the timer is still running, waits five seconds and tries once more;
 * onPostExecute or onCancelled then pass a state code, the action name and the response text to
 * the callback. The URL is baseUrl followed by path, and no body is written, so all request data
 * travels in the URL.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.solsadex.ic.ym.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PostRequestTask extends AsyncTask {
	private Activity activity;
	private String path;
	private String baseUrl;
	private Fragment fragment;
	/**
	 * Reported to the callback: 0 finished normally, 1 cancelled or progress dialog dismissed, 2
	 * the progress dialog could not be shown.
	 */
	private int state = 0;// 0--OK 1--Cancel
							// 2--Error
	private Boolean busy = true;
	private Boolean silent = false;
	Dialog dialog;
	private Boolean cancelable = false;
	private String action;
	String message = null;
	private String response;
	CountDownTimer timer;
	boolean retryAllowed = true;
	int timeoutMs = 1 * 60 * 1000;

	public interface ResultCallback {
		void onResult(int state, String action, String response);
	}

	public ResultCallback callback;

	public PostRequestTask(Fragment fragment, Activity activity,
			String action, String path, String baseUrl, Boolean cancelable) {

		this.path = path;
		this.baseUrl = baseUrl;
		this.fragment = fragment;
		this.activity = activity;
		this.cancelable = cancelable;

		// Whichever of fragment or activity is used must implement ResultCallback, or this cast
		// throws ClassCastException.
		if (fragment == null)
			callback = (ResultCallback) activity;
		else
			callback = (ResultCallback) fragment;

		this.action = action;

	}

	public static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		// Lines are joined without separators, so a body "a\nb" comes back as "ab".
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = r.readLine()) != null) {
				sb.append(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private boolean sendRequest() {

		busy = true;

		try {
			URL url = new URL(baseUrl + path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("POST");
			// Both branches set 60 seconds for connecting and for reading.
			if (action.equalsIgnoreCase("INSTANT_PAYMENT")
					|| action.equalsIgnoreCase("DATA_USAGE")) {
				urlConnection.setConnectTimeout(1000 * 60);
				urlConnection.setReadTimeout(1000 * 60);
			} else {
				urlConnection.setConnectTimeout(60000);
				urlConnection.setReadTimeout(60000);
			}

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			response = readStream(in);
			busy = false;
		} catch (SocketTimeoutException e) {
			busy = false;
			return false;
		} catch (EOFException e) {
			e.printStackTrace();
			busy = false;
			return false;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			busy = true;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			busy = false;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			busy = true;
			return false;
		}

		return true;

	}

	public Boolean getSilent() {
		return silent;
	}

	/**
	 * If both tries fail, response keeps its last value, null when nothing was ever read, and that
	 * value goes to the callback.
	 */
	protected String runRequest(String... params) {
		boolean retval = sendRequest();
		if (!retval) {
			if (retryAllowed) {
				try {
					Thread.sleep(5000, 0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				sendRequest();
			} else
				return response;
		}
		return response;
	}

	/**
	 * Must be set before execute, since onPreExecute decides from it whether to create the dialog
	 * that later code dismisses.
	 */
	public void setSilent(Boolean silent) {
		this.silent = silent;
	}

	protected void handleResult(String response) {

		super.onPostExecute(response);

		// A non-silent task whose dialog is no longer showing, for example one the user dismissed,
		// reports state 1 even though a response arrived.
		if (this.silent == false && !dialog.isShowing())
			this.state = 1;
		if (this.isCancelled())
			this.state = 1;
		// Nothing is reported once the activity is finishing.
		if (!activity.isFinishing()) {
			callback.onResult(state, action, response);
			try {

				if (silent == false)
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		return runRequest();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Keeps state 2 from a failed onPreExecute; any other state is reported as 1.
		if (this.state > 1) {
			callback.onResult(state, action, response);
		} else {
			callback.onResult(1, action, response);
		}
		if (silent == false)
			dialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object response) {
		handleResult((String) response);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		try {
			if (silent == false) {
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.progress_dialog_layout);
				dialog.setCancelable(cancelable);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = 2;
			cancel(true);
		}

		// LOGIN_API gets a two-minute window, every other action one minute; once the timer
		// finishes, a failed first try is no longer retried.
		if (action.equalsIgnoreCase("LOGIN_API")) {
			timeoutMs = 2 * 60 * 1000;
		} else
			timeoutMs = 1 * 60 * 1000;

		// The timer runs on the thread that starts it, here the UI thread in onPreExecute; its
		// ticks only keep retryAllowed true.
		timer = new CountDownTimer(timeoutMs, 1) {

			@Override
			public void onTick(long millisUntilFinished) {
				retryAllowed = true;
			}

			@Override
			public void onFinish() {
				retryAllowed = false;
			}
		};
		timer.start();

	}
}

/*
 * Hosts a payment gateway page in a WebView and loads the gateway URL with the caller's
 * billdesk_params extra appended as the msg query value. A WebChromeClient mirrors page load
 * progress into a spinner dialog and the window title. Pressing back opens a confirmation dialog
 * instead of leaving at once.
 */
package com.solsadex.ic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

public class BilldeskActivity extends Activity
{
	// Instance of WebView
	private WebView webView;
	// Progress Dialog
	private ProgressDialog progressDialog;
	/**
	 * Kept as a field so the button listeners, created before the dialog exists, can dismiss it.
	 * The dialog is assigned by create() before show(), so it is set before any click can happen.
	 */
	private AlertDialog exitDialog;

	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(BilldeskActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View alertDialogView = inflater.inflate(R.layout.alert_dialog_exit_app, null);
		exitDialogBuilder.setView(alertDialogView);
		CustomTextView title = (CustomTextView) alertDialogView.findViewById(R.id.txtAlertTitle);
		Button cancelButton = (Button) alertDialogView.findViewById(R.id.btnCancel);
		Button yesButton = (Button) alertDialogView.findViewById(R.id.btnYes);
		yesButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				exitDialog.dismiss();
				BilldeskActivity.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				exitDialog.dismiss();

			}
		});
		title.setText("Are you sure, you want to quit from payment?");
		exitDialog = exitDialogBuilder.create();
		exitDialog.show();

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billdesk_payment);

		// Get Bundles From Intent
		String url = "https://pgi.billdesk.com/pgidsk/PGIMerchantPayment?msg=" + getIntent().getStringExtra("billdesk_params");
		webView = (WebView) findViewById(R.id.webViewBilldesk);

		setProgressBarVisibility(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView fview, String url)
			{
				// Returning false keeps every navigation, including redirects, inside this
				// WebView.
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				setTitle("Loading");
				// Window progress uses a 0 to 10000 scale, so the page's 0 to 100 value is
				// multiplied by 100; 50 becomes 5000.
				setProgress(newProgress * 100);

				// show() runs on every update and has no effect while the dialog is already
				// visible; the dialog is dismissed only when progress reaches 100.
				progressDialog.show();
				progressDialog.setProgress(newProgress);
				if (newProgress == 100)
				{
					setTitle("Reliance");
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
			}
		});
	}
}

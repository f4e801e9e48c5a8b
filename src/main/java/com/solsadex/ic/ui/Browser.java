/*
 * Opens the URL passed in the "URL" extra in a WebView with JavaScript and zoom controls, sending
 * source and mdn headers with the first request. Links open inside the same view, and back closes
 * the screen instead of moving through page history.
 */
package com.solsadex.ic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.ym.R;

import java.util.HashMap;
import java.util.Map;

public class Browser extends Activity
{

	private WebView webView;
	String url;

	private void setupWebView()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// The extra headers are sent only with this first load; pages reached inside the WebView
		// are requested without them.
		webView.loadUrl(url, buildHeaders());

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView fview, String url)
			{
				return false;
			}
		});
	}

	private Map<String, String> buildHeaders()
	{
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("source", "instacare");
		// Uses the value of AppGlobals.mdn at the moment the page is loaded.
		extraHeaders.put("mdn", AppGlobals.mdn);
		return extraHeaders;
	}

	@Override
	public void onBackPressed()
	{
		Browser.this.finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		webView = (WebView) findViewById(R.id.BrowserView);

		Bundle b = getIntent().getExtras();
		// Precondition: the launching intent carries extras holding the page address under "URL".
		url = b.getString("URL");
		setupWebView();
	}

}

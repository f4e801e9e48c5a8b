/*
 * Shows the payment result text passed as the "status" intent extra. onCreate binds the views
 * first, then showError hides the error layout and writes the status into the payment details
 * view. Pressing back sets the shared AlertState.backPressed flag.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.ym.R;

public class BillResponseActivity extends Activity
{
	private String status;
	private CustomTextView paymentDetails;
	RelativeLayout errorLayout;
	CustomTextView errorText;
	ImageView reloadImage;
	Activity activity;
	TextView rawData;
	TextView rawDataHeader;

	
	/**
	 * Hides errorLayout and puts the given text into the main payment details view rather than
	 * into errorText.
	 */
	private void showError(String errorMsg)
	{
		errorLayout.setVisibility(View.GONE);
		paymentDetails.setText(errorMsg);
	}

	private void setReloadListener()
	{
		reloadImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
	}
	
	public void onResultReady()
	{
	}

	@Override
	public void onBackPressed()
	{
		

		super.onBackPressed();
		// The flag is set after super.onBackPressed, which has already started finishing this
		// activity.
		AlertState.backPressed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bill_response);
		paymentDetails = (CustomTextView) findViewById(R.id.txtPaymentDetails);

		errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		errorText = (CustomTextView) findViewById(R.id.txtError);
		reloadImage = (ImageView) findViewById(R.id.imgReload);
		rawDataHeader = (TextView) findViewById(R.id.txtRawDataHeader);
		rawData = (TextView) findViewById(R.id.txtRawData);
		activity = this;
		setReloadListener();
		onResultReady();
		// Read after the views are bound, so showError can write into paymentDetails.
		status=getIntent().getStringExtra("status");
		showError(status);
	}

	
}

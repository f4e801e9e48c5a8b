/*
 * Shows a fixed crash message with report and exit buttons, and keeps the text from the "error"
 * extra in errorDetails. The exit button finishes this activity.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsadex.ic.ym.R;

public class ErrorHandlerActivity extends Activity
{
	private TextView	errorMessage;
	private Button		reportButton, exitButton;
	private String		errorDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_handler);

		errorMessage	= (TextView) findViewById(R.id.error);
		reportButton	= (Button) findViewById(R.id.sendErrorReportToDeveloper);
		exitButton		= (Button) findViewById(R.id.exitAppBtn);

		errorMessage.setText("During some exception application not respond properly please send bug report to the development team.");

		// Precondition: the launching intent carries a non-null "error" string extra; if it is
		// missing, getStringExtra returns null and toString throws.
		errorDetails	= getIntent().getStringExtra("error").toString();

		reportButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	};
}

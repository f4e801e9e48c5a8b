/*
 * Requests a password for a mobile number typed by the user. A TextWatcher keeps mdnValid in step
 * with the input length and colours the field green or red. The submit button sends the request
 * only when that flag is set; otherwise it marks the field and shows an inline error.
 * requestPassword encrypts the number and the OS name and runs a PostRequestTask. Its reply comes
 * back to onResult and is reported only by Toast.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements ResultCallback {

	private EditText mdnEdit;
	private Button submitButton;
	private Activity hostActivity;
	PostRequestTask mdnTask;
	/**
	 * Starts false, so pressing submit before typing shows the inline error; only afterTextChanged
	 * changes it.
	 */
	private boolean mdnValid = false;

	/**
	 * Sets the mobile number watcher and the submit button listener.
	 */
	private void setListeners() {

		mdnEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only the length is checked: 9 characters fail, while 10 or 12 pass, and the
				// characters themselves are not inspected.
				if (s.length() < 10) {

					markInvalid(mdnEdit);
					mdnValid = false;
				} else {
					markValid(mdnEdit);
					mdnValid = true;
				}
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed before it is sent.
				if (mdnValid)
					requestPassword(mdnEdit.getText().toString().trim());
				else {

					markInvalid(mdnEdit);
					mdnEdit.setError("Mobile number should be 10 digits");
				}

			}
		});
	}

	/**
	 * Captures host activity.
	 */
	private void captureActivity() {
		hostActivity = getActivity();
	}

	/**
	 * Bind/Initialize views.
	 * 
	 * @param rootView
	 *            Root View
	 */
	private void bindViews(View rootView) {
		mdnEdit = (EditText) rootView.findViewById(R.id.edtMdn);
		submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
	}

	/**
	 * Provides invalid look and feel.
	 * 
	 * @param inputView
	 *            View to be marked error.
	 * */
	private void markInvalid(View inputView) {
		inputView.setBackgroundResource(R.drawable.error_edtbox);
	}

	/**
	 * Sends mobile number to server for password retrieval.
	 * 
	 * @param mdn
	 *            Mobile number.
	 */
	private void requestPassword(String mdn) {

		try {
			JSONObject inobj = new JSONObject();
			// The number and the fixed "Android" OS name are each encrypted, then the whole JSON
			// text is encrypted again.
			inobj.put("mdn", CryptoUtil.encrypt(mdn));
			inobj.put("os", CryptoUtil.encrypt("Android"));
			String req = CryptoUtil.encrypt(inobj.toString());
			mdnTask = new PostRequestTask(this, hostActivity, "LOGIN_API", req,
					"https://api.example/portal2/service/portal/forgotpassword/android/", true);
			mdnTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Provides valid look and feel.
	 * 
	 * @param inputView
	 *            View to be marked valid.
	 */
	private void markValid(View inputView) {
		inputView.setBackgroundResource(R.drawable.green_edtbox);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_forgotpassword, container, false);
		bindViews(rootView);
		setListeners();
		// Running after setListeners is enough, because hostActivity is read only on submit or
		// when a reply arrives, both after onCreateView returns.
		captureActivity();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResult(int status, String processName, String response) {
		if (response != null) {

			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(response);
				String statusCode = CryptoUtil.decrypt(jsonobj.getString("status_code"));
				String res = CryptoUtil.decrypt(jsonobj.getString("response"));

				// On success a fixed message is shown and the server text is ignored; on failure
				// the decrypted server message is shown.
				if (statusCode.equalsIgnoreCase("00")) {

					Toast.makeText(hostActivity, "Password has been sent to your Mobile number!!!", Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(hostActivity, res, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				// A malformed reply is only logged, so the user sees no message.
				e.printStackTrace();
			}
		} else {

			Toast.makeText(hostActivity, "Error connecting. Please try after sometime.", Toast.LENGTH_LONG).show();
		}
	}

}

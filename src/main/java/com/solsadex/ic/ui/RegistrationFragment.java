/*
 * Runs a sign-up screen: four text fields are checked by length as the user types, and submit
 * posts a registration request through PostRequestTask with this fragment as the result callback.
 * onResult routes each reply by its tag. A registration reply with status "00" or "03" opens an
 * OTP dialog, whose verify and resend buttons post further requests that reuse the number and
 * password still in the form. While the dialog exists, the fragment is registered on the default
 * EventBus so onEvent can fill in the code, and it is unregistered on dismiss. Both a verified
 * code and a cancelled dialog hand "LOGIN" to the host through navigator.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.StringCallback;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements PostRequestTask.ResultCallback {

	Activity activity;

	EditText mdnField, usernameField, passwordField, confirmPasswordField, otpField;
	Button submitButton;

	Button verifyOtpButton;
	Button resendOtpButton;

	/**
	 * Set only by the text watchers and read by the submit handler. All four start false (the
	 * first two by Java default), so tapping submit without editing any field flags every field.
	 */
	boolean mdnValid, usernameValid, passwordValid=false, confirmPasswordValid=false;

	/**
	 * Replaced by each request. Replies are told apart by the tag given to PostRequestTask, not by
	 * this reference.
	 */
	PostRequestTask apiTask;

	/**
	 * Cast from the host activity in onCreateView, so a host that does not implement
	 * StringCallback fails there with a ClassCastException.
	 */
	private StringCallback navigator;

	/**
	 * A new dialog is built on each showOtpDialog call. handleOtpResponse dismisses whichever
	 * dialog was built last.
	 */
	private AlertDialog otpDialog;

	/**
	 * Dereferences the fields filled by bindViews, so it must run after bindViews.
	 */
	private void setupListeners() {

		mdnField
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

						// Only the trimmed length is checked, and inner characters still count.
						// For example, "98765 4321" is 10 characters and passes.
						if (s.toString().trim().length() < 10) {
							markError(mdnField);
							mdnValid = false;
						} else {
							markValid(mdnField);
							mdnValid = true;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

				});


		usernameField
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

						// Trimming comes first, so "abc " counts as 3 characters and fails the
						// minimum of 4.
						if (s.toString().trim().length() < 4) {
							markError(usernameField);
							usernameValid = false;
						} else {
							markValid(usernameField);
							usernameValid = true;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

				});

		passwordField
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

						if (s.toString().trim().length() < 4) {
							markError(passwordField);
							passwordValid = false;
						} else {
							markValid(passwordField);
							passwordValid = true;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

				});

		confirmPasswordField
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

						// Only the length is checked here. Whether the two passwords match is
						// tested only at submit.
						if (s.toString().trim().length() < 4) {
							markError(confirmPasswordField);
							confirmPasswordValid = false;
						} else {
							markValid(confirmPasswordField);
							confirmPasswordValid = true;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

				});


		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Matching is tested only after all four length checks pass. A mismatch sends no
				// request and flags only the confirm field.
				if (mdnValid == true && usernameValid == true && passwordValid == true && confirmPasswordValid == true) {

					String password = passwordField.getText().toString().trim();
					String confirmPassword = confirmPasswordField.getText().toString().trim();

					if(password.equals(confirmPassword)){
						// The values are re-read and trimmed from the fields, so the request
						// carries the current text rather than anything captured by the watchers.
						registerUser(mdnField.getText().toString()
								.trim(), usernameField.getText().toString()
								.trim(), passwordField.getText().toString()
								.trim());
					}else{
						Toast.makeText(activity, "Passwords don't match.", Toast.LENGTH_SHORT).show();
						markError(confirmPasswordField);
						confirmPasswordField.setError("Passwords don't match.");
					}

				} else {
					// Each failing field is flagged on its own, so several error messages can show
					// at once.
					if (mdnValid == false) {
						markError(mdnField);
						mdnField.setError("Mobile number should be 10 digits");
					}

					if (usernameValid == false) {
						markError(usernameField);
						usernameField.setError("Profile name should be minimum 4 & maximum 15 characters");
					}

					if (passwordValid == false) {
						markError(passwordField);
						passwordField.setError("Password should be minimum 4 & maximum 15 characters");
					}

					if (confirmPasswordValid == false) {
						markError(confirmPasswordField);
						confirmPasswordField.setError("Password should be minimum 4 & maximum 15 characters");
					}
				}

			}
		});
	}

	/**
	 * Builds and shows a fresh dialog. Its otpField, verify and resend buttons replace any from an
	 * earlier call.
	 */
	private void showOtpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.alert_dialog_otp, null);
		builder.setView(dialogView);

		otpField = (EditText) dialogView.findViewById(R.id.edtOtp);
		otpField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				// This only recolours the field. Whether a code may be sent is decided separately
				// by the verify button.
				if (s.toString().length()<3) {
					markError(otpField);

				} else {

					markValid(otpField);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

		});

		verifyOtpButton = (Button) dialogView.findViewById(R.id.btnVerify);
		verifyOtpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String otp = otpField.getText().toString().trim();
				// Only codes of 4 or more characters after trimming are sent. Shorter input is
				// flagged and no request goes out.
				if(otp.trim().length() > 3){
					// The number and password come from the registration form behind the dialog,
					// so they must still hold what was registered.
					verifyOtp(mdnField.getText().toString()
							.trim(), RegistrationFragment.this.passwordField.getText().toString()
							.trim(), otp);
				}else{
					markError(otpField);
					otpField.setError("Please enter OTP");
					showMessage("Please enter OTP");
				}



			}
		});

		resendOtpButton = (Button) dialogView.findViewById(R.id.btnResendOtp);
		resendOtpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resendOtp(mdnField.getText().toString()
						.trim());
			}
		});
		otpDialog = builder.create();
		// Cancelling by back or by touching outside the dialog returns to login. A plain dismiss,
		// as after a verified code, does not run this listener.
		otpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				navigator.onText("LOGIN");
			}
		});
		// Dismiss also follows a cancel, so the EventBus registration is undone on both paths.
		otpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(RegistrationFragment.this);
			}
		});
		// Registered just before showing, because onEvent writes into the otpField assigned above.
		EventBus.getDefault().register(this);
		otpDialog.show();
	}

	/** The OTP that SmsReceiver read from the operator's SMS, while the OTP dialog is open. */
	public void onEvent(String otp) {
		otpField.setText(otp);
	}




	private void bindViews(View parentView) {

		mdnField = (EditText) parentView.findViewById(R.id.edtMdn);
		usernameField = (EditText) parentView.findViewById(R.id.edtUsername);
		passwordField = (EditText) parentView.findViewById(R.id.edtPassword);
		confirmPasswordField = (EditText) parentView.findViewById(R.id.edtConfirmNewPassword);
		submitButton = (Button) parentView.findViewById(R.id.btnSubmit);
	}

	/**
	 * Each value is passed through CryptoUtil.encode, and then the whole JSON string is encoded
	 * again before posting. If any step throws, the stack trace is printed, no request is sent and
	 * the user sees nothing.
	 */
	private void registerUser(String mdn, String username, String password) {
		try {
			JSONObject json = new JSONObject();
			json.put("mdn", CryptoUtil.encode(mdn));
			json.put("userName", CryptoUtil.encode(username));
			json.put("password", CryptoUtil.encode(password));
			json.put("os", CryptoUtil.encode("Android"));
			String data = CryptoUtil.encode(json.toString());
			// The "REGISTRATION_API" tag is what onResult switches on to reach
			// handleRegistrationResponse.
			apiTask = new PostRequestTask(this, activity, "REGISTRATION_API",
					data, "https://service.example/instacare2/service/instacare/reguser/android/",
					false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void markError(View et) {
		et.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void showMessage(String message) {
		// messages are currently not shown
	}

	/**
	 * Uses the same two-level encoding as registerUser. The reply comes back under the tag
	 * "OTP_VERIFY_API".
	 */
	private void verifyOtp(String mdn, String password, String otp){
		try {
			JSONObject json = new JSONObject();
			json.put("mdn", CryptoUtil.encode(mdn));
			json.put("password", CryptoUtil.encode(password));
			json.put("otp", CryptoUtil.encode(otp));
			String data = json.toString();
			apiTask = new PostRequestTask(this,
					activity,
					"OTP_VERIFY_API",
					CryptoUtil.encode(data),
					"https://service.example/instacare2/service/instacare/otpverification/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void markValid(View et) {
		et.setBackgroundResource(R.drawable.green_edtbox);
	}

	/**
	 * getString throws JSONException for any of the three missing keys; that exception is only
	 * printed, so the user sees no message. The decoded status_desc is discarded.
	 */
	private void handleRegistrationResponse(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			String statusCode = CryptoUtil
					.decode(json.getString("status_code"));
			CryptoUtil.decode(json.getString("status_desc"));
			String subscriberDetails = CryptoUtil.decode(json
					.getString("response"));
			if (statusCode.equalsIgnoreCase("00")) {
				Toast.makeText(activity, "Registration Successful, Please enter OTP!", Toast.LENGTH_LONG).show();
				 showOtpDialog();

			} else if(statusCode.equalsIgnoreCase("03")){
				// already registered: send a fresh OTP and ask for it
				Toast.makeText(activity, subscriberDetails, Toast.LENGTH_LONG).show();
				// Posts a resend request and opens the dialog at the same time. The resend reply
				// only shows "Request sent".
				resendOtp(mdnField.getText().toString()
						.trim());
				showOtpDialog();
			}else {
				Toast.makeText(activity, subscriberDetails, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same three keys as handleRegistrationResponse. Any status other than "00" keeps
	 * the dialog open and shows the decoded response text.
	 */
	private void handleOtpResponse(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			String statusCode = CryptoUtil
					.decode(json.getString("status_code"));
			CryptoUtil.decode(json.getString("status_desc"));
			String subscriberDetails = CryptoUtil.decode(json
					.getString("response"));
			if (statusCode.equalsIgnoreCase("00")) {
				// Dismissing triggers the dismiss listener, which unregisters the fragment from
				// EventBus.
				otpDialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(subscriberDetails)
						.setPositiveButton("O K", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.create().show();


				// Navigation happens right after the message dialog is shown, without waiting for
				// its button.
				navigator.onText("LOGIN");
			} else {
				Toast.makeText(activity, subscriberDetails, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the number, using the same two-level encoding as the other requests, under the
	 * tag "OTP_RESEND_API".
	 */
	private void resendOtp(String mdn){
		try {
			JSONObject json = new JSONObject();
			json.put("mdn", CryptoUtil.encode(mdn));
			String data = json.toString();
			apiTask = new PostRequestTask(this,
					activity,
					"OTP_RESEND_API",
					CryptoUtil.encode(data),
					"http://service.example/instacare2/service/instacare/otpregeneration/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * activity must be set before setupListeners because the listeners use it. navigator is
	 * assigned afterwards, which works because it is read only inside callbacks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_registraton,
				container, false);

		this.activity = getActivity();

		bindViews(rootView);
		setupListeners();

		navigator = (StringCallback) activity;

		return rootView;
	}

	/**
	 * A null resultData is treated as a connection failure for every tag. A non-null reply with
	 * any other tag is ignored.
	 */
	@Override
	public void onResult(int requestCode, String tag, String resultData) {
		if (resultData != null) {
			switch (tag) {
			case "REGISTRATION_API":
				handleRegistrationResponse(resultData);
				break;
			case "OTP_VERIFY_API":
				handleOtpResponse(resultData);
				break;
			case "OTP_RESEND_API":
				Toast.makeText(activity, "Request sent", Toast.LENGTH_LONG).show();
				break;
			}
		}else{
			Toast.makeText(activity, "Error connecting. Please try after sometime.", Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Runs the login screen for a phone-number account. It checks the number and password length as
 * the user types, then sends encrypted JSON requests through PostRequestTask and handles every
 * reply in onResult, matched by the action string each task carries. A successful login stores
 * credentials and profile data in SharedPreferences and AppGlobals, then chains three follow-up
 * requests: customer segment, then the Postpaid129 key, then the live-chat key, and finally opens
 * MenuNavigationDrawerActivity and finishes the host. Other status codes lead to an OTP dialog, to
 * registration or to a prompt to switch networks. A separate instant-pay flow lets a user top up
 * any number without logging in.
 */
package com.solsadex.ic.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.billdesk.sdk.PaymentOptions;
import com.solsadex.ic.adapter.ContactAdapter;
import com.solsadex.ic.model.User;
import com.solsadex.ic.model2.RecordMap;
import com.solsadex.ic.push_notification.service.DownloadService;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.Contact;
import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.NetworkUtil;
import com.solsadex.ic.util.PaymentCallback;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.util.StringCallback;
import com.solsadex.ic.util.json.PlanJsonParser;
import com.solsadex.ic.ym.LoginNavigationDrawerActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResultCallback makes this fragment the receiver for every PostRequestTask started
 * below, so all server replies come back through onResult.
 */
public class LoginFragment extends Fragment implements ResultCallback {
	private EditText mdnInput;
	private EditText passwordInput;
	private EditText otpInput;
	private Button loginButton;
	private Button verifyOtpButton;
	private Button resendOtpButton;
	private FragmentActivity activity;
	private StringCallback navigationListener;
	private LinearLayout rechargeLayout;
	private LinearLayout callerTuneLayout;
	private LinearLayout eshopLayout;
	private ViewGroup snackbarContainer;
	private AlertDialog alertDialog;
	/**
	 * Set by the text watchers and read by attemptLogin; both start false, so login is blocked
	 * until each field has been edited into a valid state.
	 */
	private boolean mdnValid = false;
	private boolean passwordValid = false;
	private ContactAdapter suggestionAdapter;
	private ArrayList<Contact> suggestions;
	/**
	 * Holds the number accepted in the instant-pay dialog; showPaymentDialog, requestMakePayment
	 * and the INSTANT_PAYMENT reply handler all read it, so it must be set before
	 * requestInstantPayment runs.
	 */
	private String instantPayMdn = "";
	SharedPreferences prefs;
	/**
	 * Becomes true once LOGIN_API succeeds; onResult checks it when a follow-up request returns no
	 * body, so the user still reaches the menu after a good login.
	 */
	private Boolean loggedIn = false;
	/**
	 * Only the most recently started task is kept; each request method overwrites it.
	 */
	PostRequestTask apiTask;


	/**
	 * Method to bind the controls to the UI elements
	 */
	private void bindViews(View view) {
		// Snackbars are anchored to the first child of the activity's content view rather than to
		// this fragment's view; getActivity is non-null here because this runs from onCreateView.
		snackbarContainer = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content))
				.getChildAt(0);
		mdnInput = (EditText) view.findViewById(R.id.edtMdn);
		passwordInput = (EditText) view.findViewById(R.id.edtPassword);
		loginButton = (Button) view.findViewById(R.id.btnLogin);
		rechargeLayout = (LinearLayout) view.findViewById(R.id.linRecharge);
		callerTuneLayout = (LinearLayout) view.findViewById(R.id.linCallertune);
		eshopLayout = (LinearLayout) view.findViewById(R.id.linEshop);

	}

	/**
	 * Method to bind the listeners to the UI controls
	 */
	private void bindListeners() {
		// Each of the three tiles checks connectivity first and only shows the snackbar when
		// offline; the activity field they use is null while binding, but initContext sets it
		// before any click can arrive.
		rechargeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetworkConnected(getActivity())) {
					showNoInternetSnackbar();
				} else {
					showInstantPayDialog();
				}
			}
		});
		callerTuneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetworkConnected(getActivity())) {
					showNoInternetSnackbar();
				} else {
					// The page address travels to Browser under the "URL" extra.
					Intent intent = new Intent(activity, Browser.class);
					intent.putExtra("URL", "http://www.ringtones.example");
					startActivity(intent);
				}
			}
		});
		eshopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetworkConnected(getActivity())) {
					showNoInternetSnackbar();
				} else {
					Intent intent = new Intent(activity, Browser.class);
					intent.putExtra("URL", "http://store.example");
					startActivity(intent);
				}
			}
		});
		mdnInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only the length is tested: for example "98765" leaves the field red with
				// mdnValid false, while any text of 10 or more characters turns it green.
				if (editable.length() < 10) {
					bindViewsError(mdnInput);
					mdnValid = false;
				} else {
					setValidBackground(mdnInput);
					mdnValid = true;
				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A password of 4 or more characters passes; fewer shows the error background.
				if (editable.length() < 4) {
					bindViewsError(passwordInput);
					passwordValid = false;
				} else {
					setValidBackground(passwordInput);
					passwordValid = true;
				}
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared retry counter is reset to zero before every login started from the
				// button.
				AppGlobals.retryCount = 0;
				attemptLogin();
			}
		});
	}

	private void setValidBackground(View view) {
		view.setBackgroundResource(R.drawable.green_edtbox);
	}

	private void bindViewsError(View view) {
		view.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void showMessage(String message) {}

	/**
	 * Validates the entered number and password and sends the login request
	 */
	private void attemptLogin() {
		// Each invalid field gets its own error, so both messages can show at once; no request is
		// sent while either flag is false.
		if (!mdnValid || !passwordValid) {
			// There are errors present.
			if (!mdnValid) {
				bindViewsError(mdnInput);
				mdnInput.setError("Mobile number should be 10 digits");
			}
			if (!passwordValid) {
				bindViewsError(passwordInput);
				passwordInput.setError("Password should be minimum 4 & maximum 15 characters");
			}
		} else {
			// The trimmed field values are what the server receives.
			if (!NetworkUtil.isNetworkConnected(activity)) {
				showNoInternetSnackbar();
			} else {
				requestLogin(mdnInput.getText().toString().trim(),
						passwordInput.getText().toString().trim());
			}
		}
	}

	/**
	 * Caches the host activity, casts it to StringCallback, so the host must implement that
	 * interface or this throws ClassCastException, and opens the "InstaPrefs" file that the login
	 * handler writes. It runs last in onCreateView, after the listeners are bound.
	 */
	private void initContext() {
		activity = getActivity();
		navigationListener = (StringCallback) activity;
		prefs = activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);

	}

	/**
	 * Third step of the post-login chain, sent after the customer-segment reply. Each field is
	 * encrypted, then the whole JSON text is encrypted again as the request body; the reply sets
	 * AppGlobals.offersEnabled and always continues to requestChatDisplay.
	 */
	private void requestPostpaidStatus() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", CryptoUtil.encrypt("POSTPAID129"));
			String res = jsonObject.toString();
			// "Postpaid129" is the action name onResult matches without regard to case;
			// requestLogin is the only caller in this class that passes true as the final flag.
			apiTask = new PostRequestTask(this, activity, "Postpaid129",
					CryptoUtil.encrypt(res), "http://api.example/portal2/service/portal/keyValue/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fourth and last step of the post-login chain; its reply sets AppGlobals.liveChatEnabled and
	 * then moves the user to the menu screen.
	 */
	private void requestChatDisplay() {

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", CryptoUtil.encrypt("CHAT-ICON-DISPLAY-YN"));
			jsonObject.put("os", CryptoUtil.encrypt("Android"));
			jsonObject.put("version", CryptoUtil.encrypt("2.1.7"));
			String res = jsonObject.toString();
			apiTask = new PostRequestTask(this, activity, "LIVE_CHAT_DISPLAY",
					CryptoUtil.encrypt(res), "http://api.example/portal2/service/portal/keyValue/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog for entering and verifying the OTP
	 */
	private void showOtpDialog() {
		// Shown when a reply carries status "11". Verify sends the number and password still typed
		// in the login fields together with the OTP, and resend sends only the number.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_otp, null);
		alertDialogBuilder.setView(dialogView);
		otpInput = (EditText) dialogView.findViewById(R.id.edtOtp);
		verifyOtpButton = (Button) dialogView.findViewById(R.id.btnVerify);
		verifyOtpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// An OTP that is empty after trimming is not sent; the field is marked red
				// instead.
				if (otpInput.getText().toString().trim().length() > 0) {
					requestOtpVerify(mdnInput.getText().toString().trim(), passwordInput.getText()
							.toString().trim(), otpInput.getText().toString().trim());
				} else {
					bindViewsError(otpInput);
					otpInput.setError("Please enter OTP");
					showMessage("Please enter OTP");
				}
			}
		});
		resendOtpButton = (Button) dialogView.findViewById(R.id.btnResendOtp);
		resendOtpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestOtpResend(mdnInput.getText().toString().trim());
			}
		});
		// Kept in the alertDialog field so handleOtpResponse can dismiss it on success; a status
		// "15" reply reuses the same field for its own dialog.
		alertDialog = alertDialogBuilder.create();
		// Registration happens just before show and removal on dismiss, so both onEvent handlers
		// receive events only while this dialog is open.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(LoginFragment.this);
			}
		});
		EventBus.getDefault().register(this);
		alertDialog.show();
	}

	/** The OTP that SmsReceiver read from the operator's SMS, while the OTP dialog is open. */
	public void onEvent(String otp) {
		// otpInput exists only after showOtpDialog has inflated it, which matches the window in
		// which this fragment is registered on EventBus.
		otpInput.setText(otp);
	}

	/**
	 * Method to prepare the instant payment information
	 */
	private void showInstantPayDialog() {
		// A new empty suggestion list and adapter are built for every dialog, so no earlier
		// suggestions carry over.
		suggestions = new ArrayList<Contact>();
		suggestionAdapter = new ContactAdapter(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, suggestions);
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_instantpay, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(layout).setCancelable(true);
		final Dialog dialog = dialogBuilder.create();
		Button btnOK = (Button) layout.findViewById(R.id.btnOK);
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		final AutoCompleteTextView edtMDN = (AutoCompleteTextView) layout
				.findViewById(R.id.edtMdn);
		final TextView contactNameText = (TextView) layout.findViewById(R.id.txtContactName);
		edtMDN.setAdapter(suggestionAdapter);
		edtMDN.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// The adapter is filtered with the full current text on every change, and
				// afterTextChanged then refreshes the dropdown.
				suggestionAdapter.getFilter().filter(charSequence.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				suggestionAdapter.notifyDataSetChanged();
			}
		});
		// Picking a suggestion shows the contact name and puts that contact's first entry,
		// formatted by EmailValidator.formatNumber, into the field; this setText fires the text
		// watcher again.
		edtMDN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contactNameText.setVisibility(View.VISIBLE);
				System.out.println("mEdtMobileNumber" + parent.getItemAtPosition(position).toString());
				Contact contact = (Contact) parent.getItemAtPosition(position);
				contactNameText.setText(contact.name);
				edtMDN.setText(EmailValidator.formatNumber(contact.entries.get(0).key));
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mdn = edtMDN.getText().toString();
				// Only a number accepted by isValidMdn proceeds; it is stored in instantPayMdn
				// before the request because the reply handler and the payment dialog read it
				// later.
				if (!EmailValidator.isValidMdn(mdn)) {
					edtMDN.setError("Please enter valid MDN");
				} else {
					instantPayMdn = mdn;
					requestInstantPayment(mdn);
					dialog.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		// A transparent window background lets the inflated layout's own background show, and the
		// style supplies the open and close animation.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.instantpay_dialog_animation;
		dialog.show();

	}

	/**
	 * Method to prepare make payment information
	 */
	private void showPaymentDialog() {
		// Opened when the INSTANT_PAYMENT reply reports a POSTPAID number; it shows instantPayMdn
		// as plain text, and amountFilter limits what can be typed.
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_payment, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(layout).setCancelable(true);
		final Dialog dialog = dialogBuilder.create();
		Button btnSubmit = (Button) layout.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		final EditText amountInput = (EditText) layout.findViewById(R.id.edtAmtPay);
		amountInput.setFilters(new InputFilter[]{amountFilter});
		TextView mdnView = (TextView) layout.findViewById(R.id.txtMDN);
		mdnView.setText(instantPayMdn);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String amount = amountInput.getText().toString();
				// The filter accepts "" and "." as in-between states, so both are rejected here
				// before Double.parseDouble, which would throw NumberFormatException on either.
				if (amount.equalsIgnoreCase("") || amount.equals(".")) {
					amountInput.setError("Please enter amount");
				} else {
					// Since the filter allows at most two decimals, formatting only pads: "7"
					// becomes "7.00" and "7.5" becomes "7.50", and that padded string is what gets
					// sent.
					Double amountVal = Double.parseDouble(amount);
					DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
					amount = decimalFormat2.format(amountVal);
					if (TextUtils.isEmpty(amount) || amount.equals(".")) {
						amountInput.setError("Please enter amount");
					} else {
						// Values below one are refused; for example "0.99" parses to 0.99 and
						// shows the error.
						if (Double.parseDouble(amount) < 1.0) {
							amountInput.setError("Amount should be greater than zero");
						} else {
							// The dialog closes before the request goes out; the reply arrives in
							// onResult under MAKE_PAYMENT.
							dialog.dismiss();
							requestMakePayment(amount);
						}
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.instantpay_dialog_animation;
		dialog.show();
	}

	// InputFilter for EditText
	InputFilter amountFilter = new InputFilter() {
		// These limits feed the pattern below: up to 8 digits before the point and up to 2 after
		// it.
		final int maxIntDigits = 8;
		final int maxDecimalDigits = 2;

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
		                           int dend) {
			// Builds the text the field would hold after this edit and tests it against the
			// pattern. Returning null keeps the edit, returning "" drops typed text, and for a
			// deletion (empty source) returning the replaced span from dest puts it back. For
			// example, typing "9" after "12345678" gives nine digits and is dropped, "3.14" plus
			// "1" is dropped, and deleting the point from "12345678.5" would leave nine digits, so
			// the point is restored. An empty field or a lone "." matches, because both groups are
			// optional.
			StringBuilder builder = new StringBuilder(dest);
			builder.replace(dstart, dend, source.subSequence(start, end).toString());
			if (!builder.toString().matches(
					"(([0-9]{1})([0-9]{0,"+(maxIntDigits-1)+"})?)?(\\.[0-9]{0,"+ maxDecimalDigits+"})?")) {
				if (source.length() == 0)
					return dest.subSequence(dstart, dend);
				return "";
			}
			return null;
		}
	};

	/**
	 * Each field is encrypted, then the whole JSON text is encrypted again. Any banner JSON saved
	 * by an earlier successful login goes back to the server, and the reply comes back as
	 * LOGIN_API.
	 */
	private void requestLogin(String mdn, String password) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
			jsonObject.put("password", CryptoUtil.encrypt(password));
			jsonObject.put("os", CryptoUtil.encrypt("Android"));
			jsonObject.put("version", CryptoUtil.encrypt("2.1.7"));
			// The "banner" key exists only after a login whose response carried a banner array.
			if (prefs.contains("banner")) {
				jsonObject.put("banner", CryptoUtil.encrypt(prefs.getString("banner", "[]")));
			}
			String res = CryptoUtil.encrypt(jsonObject.toString());
			// asynchronous request
			apiTask = new PostRequestTask(this, activity, "LOGIN_API", res,
					"https://api.example/portal2/service/loginprocess/login/android/", true);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply comes back as OTP_VERIFY_API; onResult passes it to handleOtpResponse only when
	 * the outer status is "00", and other codes go through the shared status branches.
	 */
	private void requestOtpVerify(String mdn, String password, String otp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
			jsonObject.put("password", CryptoUtil.encrypt(password));
			jsonObject.put("otp", CryptoUtil.encrypt(otp));
			String res = jsonObject.toString();
			// asynchronous request
			apiTask = new PostRequestTask(this, activity, "OTP_VERIFY_API",
					CryptoUtil.encrypt(res), "https://api.example/portal2/service/portal/otpverification/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second step of the post-login chain, sent with AppGlobals.mdn; its handler always goes on to
	 * requestPostpaidStatus.
	 */
	private void requestCustomerSegment(String mdn) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
			String res = jsonObject.toString();
			// asynchronous request
			apiTask = new PostRequestTask(this, activity, "customer_segment",
					CryptoUtil.encrypt(res), "http://api.example/portal2/service/loginprocess/CustomerSeg/ANDROID/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful reply only produces a "Request sent" toast.
	 */
	private void requestOtpResend(String mdn) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
			String res = jsonObject.toString();
			// asynchronous request
			apiTask = new PostRequestTask(this, activity, "OTP_RESEND_API",
					CryptoUtil.encrypt(res), "http://api.example/portal2/service/portal/otpregeneration/android/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to handle OTP response
	 */
	private void handleOtpResponse(String response) {
		// Parses the raw reply body again. Status "00" closes the OTP dialog and tells the host
		// "LOGIN" through StringCallback, and any other status shows the decrypted response text.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status_code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
			CryptoUtil.decrypt(jsonObject.getString("status_desc"));
			String res = CryptoUtil.decrypt(jsonObject.getString("response"));
			if (status_code.equalsIgnoreCase("00")) {
				alertDialog.dismiss();
				navigationListener.onText("LOGIN");
			} else {
				Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs no login: the body is the encrypted number, and the reply is handled under
	 * INSTANT_PAYMENT.
	 */
	private void requestInstantPayment(String mdn) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String res = CryptoUtil.encrypt(jsonObject.toString());
		// asynchronous request
		apiTask = new PostRequestTask(this, activity, "INSTANT_PAYMENT", res,
				"https://api.example/portal2/service/portal/instancePay/ANDROID/", false);
		apiTask.execute();
	}

	/**
	 * Sends instantPayMdn with the two-decimal amount, an empty rcType and a fixed payType, each
	 * encrypted and then the whole body encrypted again.
	 */
	private void requestMakePayment(String amount) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mdn", CryptoUtil.encrypt(instantPayMdn));
			jsonObject.put("amount", CryptoUtil.encrypt(amount));
			jsonObject.put("rcType", CryptoUtil.encrypt(""));
			jsonObject.put("payType", CryptoUtil.encrypt("BillPayment"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String res = CryptoUtil.encrypt(jsonObject.toString());
		// asynchronous request
		apiTask = new PostRequestTask(this, activity, "MAKE_PAYMENT", res,
				"https://api.example/portal2/service/portal/paymentreqsdk/ANDROID/", false);
		apiTask.execute();
	}

	/**
	 * Shows a snackbar with a shortcut to the wireless settings
	 */
	public void showNoInternetSnackbar() {
		// A duration of 0 is Snackbar.LENGTH_LONG; the action opens the system wireless settings.
		Snackbar snackbar =
				Snackbar.make(snackbarContainer, "No Internet Connection", 0).setAction(
						"Settings", new OnClickListener() {
							@Override
							public void onClick(View view) {
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						});
		snackbar.setActionTextColor(Color.GREEN);
		View sbView = snackbar.getView();
		// The snackbar's own text view is found by id so its message can be shown in red.
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.RED);
		snackbar.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		// Installs CrashHandler as the process-wide handler for uncaught exceptions each time this
		// view is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
		// Views must be bound before listeners; initContext can run afterwards because the
		// listeners read activity and prefs only when they fire.
		bindViews(view);
		bindListeners();
		initContext();
		// DownloadService is started here and again just before the user is sent to the menu.
		Intent mService = new Intent(getActivity(), DownloadService.class);
		getActivity().startService(mService);
		return view;
	}

	/**
	 * Handles the responses of all requests sent from this screen
	 */
	@Override
	public void onResult(int state, String action, String response) {
		// Any non-null body has status_code and response decrypted first, and a missing key throws
		// JSONException, which is caught below. Dispatch then has three branches: Postpaid129,
		// LIVE_CHAT_DISPLAY, and all other actions, which are routed by status code.
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status_Code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
				String responseText = CryptoUtil.decrypt(jsonObject.getString("response"));
				// Status "00" stores resValue from the first array element as offersEnabled, while
				// a parse failure or any other status stores "N". If the element has no resValue,
				// the old value stays. The chain always continues to requestChatDisplay.
				if (action.equalsIgnoreCase("Postpaid129")) {
					if (status_Code.equalsIgnoreCase("00")) {
						JSONObject jResult = null;
						String offersFlag = null;
						try {
							jResult = new JSONArray(responseText).getJSONObject(0);
							if (jResult.has("resValue")) {
								offersFlag = (String) jResult.get("resValue");
								AppGlobals.offersEnabled = offersFlag;
							}
						} catch (Exception ex) {
							AppGlobals.offersEnabled = "N";
						}
					} else {
						AppGlobals.offersEnabled = "N";
					}
					requestChatDisplay();
				} else {	if (action.equalsIgnoreCase("LIVE_CHAT_DISPLAY")) {

						// Same rules as the Postpaid129 branch, applied to liveChatEnabled;
						// whatever the outcome, this is the end of the post-login chain.
						if (status_Code.equalsIgnoreCase("00")) {
							JSONObject jResult = null;
							String liveChatFlag = null;
							try {
								jResult = new JSONArray(responseText).getJSONObject(0);
								if (jResult.has("resValue")) {
									liveChatFlag = (String) jResult.get("resValue");
									AppGlobals.liveChatEnabled = liveChatFlag;
								}
							} catch (Exception ex) {
								AppGlobals.liveChatEnabled = "N";
							}
						} else {
							AppGlobals.liveChatEnabled = "N";
						}
					try {
						Intent mService = new Intent(activity, DownloadService.class);
						activity.startService(mService);
					}
					catch (Exception e){
						Log.i("FCM", "Val" +e);
					}
					// CLEAR_TOP together with finishing the host means Back from the menu does not
					// return to this login screen; versionInfo was filled in by the LOGIN_API
					// handler.
					Intent intent = new Intent(activity, MenuNavigationDrawerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("version_upgrade", AppGlobals.versionInfo);
					startActivity(intent);
					activity.finish();

					} else {

						// For every other action, "00" selects the per-action success handling
						// below, and "15", "11" and "02" have the same meaning whatever request
						// produced them.
						if (status_Code.equalsIgnoreCase("00")) {
							switch (action) {
								case "LOGIN_API":
									// Set before any parsing, so even if a later getString throws,
									// null replies to the follow-up requests still lead to the
									// menu.
									loggedIn = true;
									// Retrieve the Login Response
									responseText = CryptoUtil.decrypt(jsonObject.getString("response"));
									JSONObject jsonObjectLogin = new JSONObject(responseText);
									SharedPreferences.Editor editor = prefs.edit();
									// Saves the login flag, the trimmed number, the encrypted
									// password and any banner array; commit writes synchronously
									// before the profile is parsed.
									editor.putBoolean("LOGIN_FLAG", true);
									editor.putString("USER_MDN", mdnInput.getText().toString().trim());
									editor.putString("USER_PWD", CryptoUtil.encrypt(passwordInput.getText().toString().trim()));
									if(jsonObjectLogin.has("banner")){
										editor.putString("banner", jsonObjectLogin.getJSONArray("banner").toString());
									}
									editor.commit();
									// The signed-in number comes from the input field, not from
									// the response.
									AppGlobals.mdn = AppGlobals.signedInMdn = mdnInput.getText().toString().trim();
									AppGlobals.customerType = jsonObjectLogin.getString("service_type");
									AppGlobals.versionInfo = jsonObjectLogin.getJSONObject("version").toString();
									if(jsonObjectLogin.has("booster_allowed_products")){
									AppGlobals.boosterProducts=jsonObjectLogin.getString("booster_allowed_products");
									}
									// getString throws when a key is missing, so a reply without
									// profile_name, service_type, version or alert_count skips the
									// rest of this case, including the segment request.
									AppGlobals.profileName = jsonObjectLogin.getString("profile_name");

									// "PREPAID" maps to 1 and "POSTPAID" to 0; any other value
									// leaves -1, which matches no case below, so AppGlobals.items
									// is left as it was.
									int serviceType = -1;
									switch (jsonObjectLogin.getString("service_type")) {
										case "PREPAID":
											// Service Type : PREPAID(1)
											serviceType = 1;
											break;
										case "POSTPAID":
											// Service Type : POSTPAID(0)
											serviceType = 0;
											break;
									}
									switch (serviceType) {
										// POSTPAID holds a JSON string that is parsed again; each
										// optional field falls back to "NA", and a missing
										// product_service_type is built from product_type and
										// service_type.
										case 0:
											JSONObject postpaid = new JSONObject(
													jsonObjectLogin.getString("POSTPAID"));
											User user = new User();

											user.setName(AppGlobals.profileName);
											user.setServiceType(jsonObjectLogin.getString("service_type"));
											if (jsonObjectLogin.has("product_service_type") ) {
												user.setProductServiceType(jsonObjectLogin.getString("product_service_type"));
											} else {
												user.setProductServiceType("NWC "+ jsonObjectLogin.getString("product_type") + " " + jsonObjectLogin.getString("service_type"));
											}
											if (postpaid.has("product_type")) {
												user.setProductType(postpaid.getString("product_type"));
											} else {
												user.setProductType("NA");
											}
											if (postpaid.has("unbill")) {
												user.setUnBillAmt(postpaid.getString("unbill"));
											} else {
												user.setUnBillAmt("NA");
											}
											if (postpaid.has("amt_due")) {
												user.setAmtDue(postpaid.getString("amt_due"));
											} else {
												user.setAmtDue("NA");
											}
											if (postpaid.has("due_date")) {
												user.setDueDate(postpaid.getString("due_date"));
											} else {
												user.setDueDate("NA");
											}
											if (postpaid.has("last_billed_amt")) {
												user.setLastBillAmt(postpaid.getString("last_billed_amt"));
											} else {
												user.setLastBillAmt("NA");
											}
											if (postpaid.has("credit_limit")) {
												user.setCreditLimit(postpaid.getString("credit_limit"));
											} else {
												user.setCreditLimit("NA");
											}
											if (jsonObjectLogin.has("circle_code")) {
												user.setCircle(jsonObjectLogin.getString("circle_code"));
											} else {
												user.setCircle("NA");
											}
											user.setAlertCount(jsonObjectLogin.getString("alert_count"));
											user.setUserMdn(mdnInput.getText().toString().trim());
											// The list is replaced only when it exists, and the
											// main account stays at index 0.
											if(AppGlobals.items!=null){
												AppGlobals.items.clear();
												AppGlobals.items.add(user);
											}
											break;
										case 1:
											// The prepaid profile also reads circle_code from the
											// nested PREPAID object and stores main_balance as
											// both amount due and balance.
											JSONObject prepaid = new JSONObject(
													jsonObjectLogin.getString("PREPAID"));
											User user1 = new User();
											user1.setServiceType(jsonObjectLogin.getString("service_type"));
											if (jsonObjectLogin.has("product_service_type") ) {
												user1.setProductServiceType(jsonObjectLogin.getString("product_service_type"));
											} else {
												user1.setProductServiceType("NWC "+ jsonObjectLogin.getString("product_type") + " " + jsonObjectLogin.getString("service_type"));
											}
											user1.setName(jsonObjectLogin.getString("profile_name"));
											if (jsonObjectLogin.has("product_type")) {
												user1.setProductType(jsonObjectLogin.getString("product_type"));
											} else {
												user1.setProductType("NA");
											}
											if (prepaid.has("main_balance")) {
												user1.setAmtDue(prepaid.getString("main_balance"));
												user1.setBalance(prepaid.getString("main_balance"));
											} else {
												user1.setAmtDue("NA");
												user1.setBalance("NA");
											}
											if (prepaid.has("exp_date")) {
												user1.setDate(prepaid.getString("exp_date"));
											} else {
												user1.setDate("NA");
											}
											if (prepaid.has("circle_code")) {
												user1.setCircle(prepaid.getString("circle_code"));
											} else {
												user1.setCircle("NA");
											}
											user1.setUserMdn(mdnInput.getText().toString().trim());
											user1.setAlertCount(jsonObjectLogin.getString("alert_count"));
											AppGlobals.items.clear();
											AppGlobals.items.add(user1);
											// Each child profile is added after the main user with
											// only a name and a number; for example, two children
											// leave three entries with the account holder at index
											// 0.
											JSONArray childArray = new JSONArray(
													jsonObjectLogin.getString("child_profile"));
											for (int i = 0; i < childArray.length(); i++) {
												JSONObject obj = childArray.getJSONObject(i);
												User user2 = new User();
												user2.setName(obj.getString("profile_name"));
												user2.setUserMdn(obj.getString("child_mdn"));
												AppGlobals.items.add(user2);
											}
											break;
									}
									// request customer Segmentation
									requestCustomerSegment(AppGlobals.mdn);
									break;
								case "INSTANT_PAYMENT":
									// A POSTPAID number opens the amount dialog. A PREPAID number
									// has the first plan object parsed into a RecordMap and shown
									// in PrepaidPacksFragment together with the chosen number. Any
									// other type does nothing.
									JSONObject jsonObjectInstantPayment = new JSONObject(
											CryptoUtil.decrypt(jsonObject.getString("response")));
									if (jsonObjectInstantPayment.getString("service_type")
											.equalsIgnoreCase("POSTPAID")) {
										showPaymentDialog();
									}
									if (jsonObjectInstantPayment.getString("service_type")
											.equalsIgnoreCase("PREPAID")) {
										JSONArray prepaidArray = new JSONArray(
												jsonObjectInstantPayment.getString("PREPAID"));
										RecordMap recordMap =
												PlanJsonParser.parse(prepaidArray.getJSONObject(0));
										Bundle bundle = new Bundle();
										bundle.putSerializable("RECH_MAP", recordMap);
										bundle.putString("instantRechMdn", instantPayMdn);
										Fragment fragment = new PrepaidPacksFragment();
										fragment.setArguments(bundle);
										activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
										LoginNavigationDrawerActivity.selectedItem = 999;
									}
									break;
								case "MAKE_PAYMENT":
									try {
										// msg is expected as "text;code": code "0" opens
										// PaymentOptions with the text, token, signed-in number
										// and callback, and any other code shows the text. For
										// example, "Proceed;0" launches PaymentOptions with
										// "Proceed", while a msg without ';' does nothing.
										JSONObject jsonObjectMakePayment = new JSONObject(
												CryptoUtil.decrypt(jsonObject.getString("response")));
										String msg = jsonObjectMakePayment.getString("msg");
										String token_msg = jsonObjectMakePayment.getString("token_msg");
										if (msg.contains(";")) {
											String msgarray[] = msg.split(";");
											if (msgarray[1].equalsIgnoreCase("0")) {
												Intent intent = new Intent(getActivity(), PaymentOptions.class);
												intent.putExtra("msg", msgarray[0]);
												intent.putExtra("token", token_msg);
												intent.putExtra("user-mobile", AppGlobals.signedInMdn);
												intent.putExtra("callback", new PaymentCallback());
												startActivity(intent);
											} else {
												Toast.makeText(activity, msgarray[0], Toast.LENGTH_LONG)
														.show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								case "OTP_VERIFY_API":
									handleOtpResponse(response);
									break;
								case "OTP_RESEND_API":
									Toast.makeText(activity, "Request sent", Toast.LENGTH_LONG).show();
									break;
								case "customer_segment":
									// Customer segmentation Response
									JSONObject jResult;
									try {
										 jResult = new JSONArray(responseText).getJSONObject(0);
										if (jResult.has("customerSeg")) {
											String segName = (String) jResult.get("customerSeg");
											String color = AppGlobals.getColorMap().get(segName.toLowerCase());
											if (color == null ) {
												color = AppGlobals.getColorMap().get("default");
											}
											AppGlobals.items.get(0).setSegColor(color);
											AppGlobals.items.get(0).setSegName(segName);
										}
									} catch (Exception ex) {
										AppGlobals.items.get(0).setSegColor(AppGlobals.getColorMap().get("default"));
										AppGlobals.items.get(0).setSegName("NA");
									}
									requestPostpaidStatus();
									break;
							}
						}
					else if (status_Code.equalsIgnoreCase("15")) {
						// Status "15" shows the response text in a dialog and a toast, then asks
						// the host to switch to "REGISTRATION".
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(responseText);
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog = builder.create();
						alertDialog.show();
						Toast.makeText(activity, responseText, Toast.LENGTH_LONG).show();
						navigationListener.onText("REGISTRATION");
					} else if (status_Code.equalsIgnoreCase("11")) {
						// Status "11" means an OTP is required, so the OTP dialog opens after the
						// message.
						Toast.makeText(activity, responseText, Toast.LENGTH_LONG).show();
						showOtpDialog();
					} else if (status_Code.equalsIgnoreCase("02")) {
						// Status "02" offers a move to MNPActivity, passing the untrimmed number
						// as "pass_mdn".
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(activity, MNPActivity.class);
								i.putExtra("pass_mdn", mdnInput.getText().toString());
								startActivity(i);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.setMessage("You are not a Northwind Customer, would you like to switch to Northwind?");
						builder.show();
					}else {
						// Any other status only shows the server's response text.
						Toast.makeText(activity, responseText, Toast.LENGTH_LONG).show();
					}}}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else { if(loggedIn && action.equalsIgnoreCase("customer_segment")||loggedIn && action.equalsIgnoreCase("Postpaid129")||loggedIn &&action.equalsIgnoreCase("LIVE_CHAT_DISPLAY") ){
			// This branch runs when the body is null. Because && binds tighter than ||, it needs
			// loggedIn together with one of the three follow-up actions; for example, a null
			// segment reply after a good login still opens the menu, with selectedItem 1 and no
			// version extra.
			try {
				Intent mService = new Intent(activity, DownloadService.class);
				activity.startService(mService);
			}
			catch (Exception e){
				Log.i("FCM", "Val" +e);
			}

			LoginNavigationDrawerActivity.selectedItem = 1;
			Intent intent = new Intent(activity, MenuNavigationDrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			activity.finish();
		}
			else{
			// Reached by a null reply to login, OTP or payment requests, or to a follow-up request
			// before any login succeeded.
			Toast.makeText(activity, "Error connecting. Please try after sometime.", Toast.LENGTH_LONG)
					.show();
		}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The offline warning is shown again each time the screen resumes.
		if (!NetworkUtil.isNetworkConnected(getActivity())) {
			showNoInternetSnackbar();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Delivered only while this fragment is registered, that is, while the OTP dialog is open;
	 * false shows the offline snackbar.
	 */
	public void onEvent(Boolean check) {

		System.out.println("Boolean Value" + check);
		if (!check) {
			showNoInternetSnackbar();
		}
	}

}

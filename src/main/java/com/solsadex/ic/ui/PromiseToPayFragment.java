/*
 * Lets the user promise to pay an amount for the account chosen in AppGlobals, picking a payment
 * mode from a list fetched from a server. onCreateView binds the views, picks the account,
 * requests the payment modes, installs listeners and prefills the amount, in that order. Every
 * request goes through PostRequestTask with a method name, and each reply comes back to onResult,
 * which branches on that name. Submit validates the amount and the spinner, opens a confirmation
 * dialog, and that dialog's OK sends the promise. The server's message is then shown in a dialog
 * whose OK returns to the previous screen.
 */
package com.solsadex.ic.ui;

import static com.solsadex.ic.util.CryptoUtil.decrypt;
import static com.solsadex.ic.util.CryptoUtil.encrypt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.model.User;
import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromiseToPayFragment extends Fragment implements
		ResultCallback {

	private EditText amountInput;
	private TextView vasText;
	private Spinner categorySpinner;
	private Button submitButton, cancelButton;
	private ScrollView scrollView;
	private RelativeLayout errorLayout;
	private TextView errorText;
	private ImageView reloadImage;
	private String amount;
	private Map<String, ArrayList<String>> subCategories;
	private ArrayList<String> subCategoryList;
	/**
	 * Set only by the TextWatcher and true whenever the field is non-empty; submit applies its
	 * stricter checks on top of this.
	 */
	private boolean amountValid = false;

	private Activity activity;
	PostRequestTask requestTask;
	AlertDialog dialog;
	private User accountInfo;

	// Accepts up to 8 integer digits and up to 2 decimal places.
	InputFilter amountFilter = new InputFilter() {
		// The regex built below allows an empty string, a lone "." and forms like ".5", so submit
		// still has to reject those.
		final int intDigits = 8, decimalDigits = 2;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Builds the whole text as it would look after the edit, so the complete result is
			// checked rather than just the inserted characters.
			StringBuilder builder = new StringBuilder(dest);
			builder.replace(dstart, dend, source.subSequence(start, end)
					.toString());

			if (!builder.toString().matches(
					"(([0-9]{1})([0-9]{0," + (intDigits - 1) + "})?)?(\\.[0-9]{0,"
							+ decimalDigits + "})?")) {

				// An empty source is a deletion; returning the removed text cancels it. For
				// example, with "12345678.5", deleting "." would give nine integer digits, so the
				// dot stays.
				if (source.length() == 0) {
					return dest.subSequence(dstart, dend);
				}
				return "";
			}

			// Null tells the framework to accept the edit unchanged; an empty return drops the
			// typed characters, so "1.234" cannot be reached from "1.23".
			return null;

		}
	};

	private void prefillAmount() {

		activity = this.getActivity();

		// An amount due of "NA", or any value containing a minus sign, leaves the field blank.
		// Otherwise the first character is dropped and the rest trimmed, so "$120.50" prefills
		// "120.50".
		String amtDue = accountInfo.getAmtDue().trim();

		if (amtDue.equalsIgnoreCase("NA") || amtDue.contains("-")) {
			amount = "";
		} else {
			amount = amtDue.substring(1).trim();

			if (Double.parseDouble(amount) < 0) {
				amount = "";
			}
		}

		// setListeners has already run, so this text passes through amountFilter and the
		// TextWatcher, and amountValid follows the prefilled value.
		amountInput.setText(String.valueOf(amount));
	}

	private void setListeners() {

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					clearBackground(amountInput);
					amountValid = true;
				} else {
					setErrorBackground(amountInput);
					amountValid = false;
				}

			}

		});

		amountInput.setFilters(new InputFilter[] {
				amountFilter });

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (amountValid) {

					// A lone "." passes the filter and would fail to parse, so it is caught here
					// along with blank input.
					String PTPAmtStr = amountInput.getText().toString();
					if (PTPAmtStr.equalsIgnoreCase("") || PTPAmtStr.equals(".")) {
						amountInput.setError("Please enter amount");
						return;
					}

					Double PTPAmt = Double.parseDouble(PTPAmtStr);
					// Rounds to two decimals before the minimum check, so "0.50" stays below 1 and
					// is rejected, while "1" becomes "1.00" and passes.
					NumberFormat df = new DecimalFormat("#0.00");
					String PTPAmtFormatted = df.format(PTPAmt);


					if (TextUtils.isEmpty(PTPAmtFormatted)
							|| PTPAmtFormatted
							.equals(".")) {
						amountInput.setError("Please enter amount");
						return;
					} else if(Double.parseDouble(PTPAmtFormatted) < 1){
						amountInput.setError("Amount should be greater than zero");
						return;
					}

					// The spinner has no selection until a payment-modes reply has set its
					// adapter, and showConfirmDialog needs that selection.
					if (categorySpinner.getSelectedItem() == null) {
						return; // the payment modes have not loaded
					}

					showConfirmDialog();
				} else {
					amountInput.setError("This field is required");
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		reloadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-sends the payment-modes request, the only way to retry after onResult has
				// swapped in the error layout.
				fetchPaymentModes();
			}

		});

	}

	private void fetchPaymentModes() {

		try {

			// Each field is encrypted on its own, then the whole JSON string is encrypted again.
			// The reply reaches onResult as "PTP_PAYMENT_OPTIONS".
			JSONObject inputObject = new JSONObject();

			inputObject.put("key",
					encrypt("PTP_PAY_MODES_LIST"));
			inputObject.put("os",
					encrypt("Android"));
			inputObject.put("version",
					encrypt("2.1.7"));

			String tempInputString = inputObject.toString();

			String encryptedInput = encrypt(tempInputString);

			requestTask = new PostRequestTask(PromiseToPayFragment.this,
					this.activity, "PTP_PAYMENT_OPTIONS",
					encryptedInput, "http://api.example/app2/service/app/keyValue/android/", false);
			requestTask.execute();

		} catch (JSONException je) {
			// Failures are only printed; the spinner stays empty, so submit returns without
			// showing a dialog.
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bindViews(View view) {

		vasText = (TextView) view.findViewById(R.id.txtMyVas);
		categorySpinner = (Spinner) view.findViewById(R.id.spnCat);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		amountInput = (EditText) view.findViewById(R.id.edtAmtPTP);
		reloadImage = (ImageView) view.findViewById(R.id.imgReload);
		scrollView = (ScrollView) view.findViewById(R.id.scrollViewCSR);
		errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
		errorText = (TextView) view.findViewById(R.id.txtError);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_promise2pay, container,
				false);

		activity = this.getActivity();

		bindViews(view);

		// AppGlobals.items and selectedIndex must already be set when this fragment is created.
		accountInfo = AppGlobals.items.get(AppGlobals.selectedIndex);

		fetchPaymentModes();

		// Listeners and the amount filter must be installed before prefillAmount, so the prefilled
		// text is filtered and marks the field valid.
		setListeners();

		prefillAmount();

		return view;
	}

	@Override
	public void onResult(int serviceCode, String methodName, String result) {

		String decryptedOutput = "";
		String resCode = "";

		try {

			// A null result means no reply arrived, so the form is replaced by the connection
			// error message.
			if (result != null) {

				JSONObject jBase = new JSONObject(result);

				// Both status_code and response arrive encrypted; "00" after decryption marks
				// success for every branch below.
				resCode = jBase.getString("status_code");
				resCode = decrypt(resCode);

				String description = jBase.getString("response");
				description = decrypt(description);

				if (methodName.equalsIgnoreCase("PTP_PAYMENT_OPTIONS")) {

					if (resCode.equalsIgnoreCase("00")) {
						try {
							// Expects an array whose first object holds resValue as a
							// comma-separated list, so "Cash,Cheque" gives two spinner entries.
							// Without resValue the spinner is left as it was.
							JSONArray jArray = new JSONArray(description);

							JSONObject jObj = jArray.getJSONObject(0);

							if (jObj.has("resValue")) {

								String resValue = (String) jObj
										.get("resValue");

								String[] splitValues = resValue.split(",");

								try {

									ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this
											.getActivity(),
											R.layout.spin_txt_item,
											splitValues
									);

									categorySpinner
									.setAdapter(categoryAdapter);

								} catch (Exception e) {
									Log.i("PTP", "Exception : " + e.toString());
								}

							}

						} catch (Exception e) {
							// A parse failure hides the form and shows a fixed message, leaving
							// reload as the way back.
							errorLayout.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							errorText
									.setText("Unable to process your request. Please try after sometime.");
						}
					} else {
						errorLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						errorText.setText(description);
					}

				} else if (methodName.equalsIgnoreCase("PTP_SUBMIT")) {
					// The submit reply's description is shown whatever the status code. The dialog
					// cannot be cancelled, so only OK closes it and leaves the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setMessage(description).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PromiseToPayFragment.this.dialog.dismiss();
							activity.onBackPressed();
						}
					});

					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();

				} else {

					if (resCode.equalsIgnoreCase("00")) {

						// These method names are never requested by this fragment's own methods;
						// they are handled only on success, other than the error path further
						// down.
						switch (methodName) {

							case "METHOD_GET_CSR_LIST":

								scrollView.setVisibility(View.VISIBLE);
								errorLayout.setVisibility(View.GONE);

								// The spinner is filled from the keys of the map checkEditable
								// builds. HashMap gives no key order, so category order can differ
								// from the server's.
								if (checkEditable(description)) {

									subCategoryList = new ArrayList<>(
											subCategories.keySet());

									ArrayAdapter<String> subCatAdapter = new ArrayAdapter<>(
											this.getActivity(),
											R.layout.spin_txt_item,
											subCategoryList);

									categorySpinner.setAdapter(subCatAdapter);

								} else {
									errorLayout.setVisibility(View.VISIBLE);
									scrollView.setVisibility(View.GONE);
									errorText
											.setText("Error connecting. Please try after sometime.");
								}
								break;

							case "METHOD_SUBMIT_CSR":
								// Restores the drawer's menu flag from the value saved in
								// AlertState.
								MenuNavigationDrawerActivity.menuFlag = AlertState.previousMenuFlag;
								break;
						}

					} else {

						// On failure, the list request replaces the form with the server's
						// message, while any other method only shows it as a toast.
						if (methodName.equals("METHOD_GET_CSR_LIST")) {
							errorLayout.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							errorText.setText(description);
						} else {
							Toast.makeText(activity, description,
									Toast.LENGTH_LONG).show();
						}

					}

				}

			} else {
				errorLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				errorText
						.setText("Error connecting. Please try after sometime.");
			}

		} catch (JSONException e) {
			// A malformed reply is only printed, and the views stay as they were.
			e.printStackTrace();
		}

	}

	/**
	 * The amount sent is the trimmed field text, not the two-decimal form checked in submit. The
	 * reply reaches onResult as "PTP_SUBMIT".
	 */
	private void submitPayment(String category, String amount) {

		try {

			JSONObject paymentObj = new JSONObject();
			paymentObj.put("mdn", encrypt(AppGlobals.mdn));
			paymentObj.put("payment_mode", encrypt(category));
			paymentObj.put("amount", encrypt(amount));

			String tempInputString = paymentObj.toString();

			String encryptedInput = encrypt(tempInputString);

			requestTask = new PostRequestTask(
					PromiseToPayFragment.this, this.activity,
					"PTP_SUBMIT",
					encryptedInput,
					"http://api.example/app2/service/loginprocess/promise2pay/ANDROID/", false
			);
			requestTask.execute();

		} catch (JSONException je) {
			je.printStackTrace();
		}

	}

	// Groups sub-categories by category; false if an entry lacks either field or parsing fails.
	private Boolean checkEditable(String response) {

		JSONObject jObject;

		subCategories = new HashMap<>();

		try {
			JSONArray jArray = new JSONArray(response);

			for (int i = 0; i < jArray.length(); i++) {
				jObject = jArray.getJSONObject(i);

				if (jObject.has("category") && jObject.has("sub_category")) {

					String category = jObject.getString("category");
					String subCategory = jObject.getString("sub_category");

					if (subCategories.containsKey(category)) {

						ArrayList<String> subCategoryList = subCategories
								.get(category);
						subCategoryList.add(subCategory);
						subCategories.put(category, subCategoryList);

					} else {

						ArrayList<String> subCategoryList = new ArrayList<>();
						subCategoryList.add(subCategory);
						subCategories.put(category, subCategoryList);

					}

				} else {
					return false;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void setErrorBackground(View view) {
		view.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void clearBackground(View view) {
		view.setBackgroundResource(android.R.color.white);
	}

	public void showConfirmDialog() {

		// Builds the dialog from a custom layout that supplies its own title, buttons and texts,
		// instead of the builder's standard ones.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		LayoutInflater factory = this.getActivity().getLayoutInflater();

		View view = factory.inflate(R.layout.alert_dialog_promise_to_pay, null);

		builder.setView(view);

		TextView titleText = (TextView) view.findViewById(R.id.txtPTPTitle);
		titleText.setText("Promise Confirmation");

		TextView messageText = (TextView) view.findViewById(R.id.txtPTPMsg);

		// Only the number from AppGlobals.mdn is bold and black; the lead-in text keeps the view's
		// own style.
		CharSequence text = TextUtils.concat("You are promising to Pay for ",
				boldColoredText(AppGlobals.mdn, Color.BLACK));

		messageText.setText(text);

		TextView amountText = (TextView) view.findViewById(R.id.txtPTPAmt);

		// Shows the trimmed field text with a rupee sign, the same string that OK will submit.
		amountText.setText("\u20B9 " + amountInput.getText().toString().trim());
		amountText.setTextColor(Color.BLACK);

		TextView modeText = (TextView) view.findViewById(R.id.txtPTPMode);

		modeText.setText(categorySpinner.getSelectedItem().toString());
		modeText.setTextColor(Color.BLACK);

		Button cancel = (Button) view.findViewById(R.id.btnCancel);
		cancel.setText("CANCEL");
		Button yes = (Button) view.findViewById(R.id.btnYes);
		yes.setText("OK");

		dialog = builder.create();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog first, then sends the request with the spinner's current
				// selection and the trimmed amount.
				dialog.cancel();
				submitPayment(categorySpinner.getSelectedItem()
						.toString().trim(), amountInput.getText()
						.toString().trim());
			}
		});

		// A transparent window background lets the custom layout's own shape show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Not cancelable, so the dialog closes only through its CANCEL or OK buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	SpannableStringBuilder boldColoredText(String input, int color) {

		SpannableStringBuilder str = new SpannableStringBuilder(input);

		// Both spans cover the whole input and are exclusive at each end, so text added before or
		// after it stays unstyled.
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, input.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		str.setSpan(new ForegroundColorSpan(color), 0, input.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return str;

	}

}

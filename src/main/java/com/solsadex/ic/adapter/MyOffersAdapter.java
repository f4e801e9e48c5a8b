/*
 * Lists offers, each with an action button whose label is set by the caller; tapping the button or
 * the pack name opens a confirmation dialog for that pack with optional GST number and email
 * fields. When OK passes its checks, submitOffer encrypts each request field, encrypts the whole
 * JSON body again and posts it through PostRequestTask, passing both the fragment and the
 * activity. Along the way the offer name, description and amount, the GST number and email, and
 * the current title are written into AppGlobals. The email watcher and the OK handler share the
 * emailValid flag, and the button handlers reach the open dialog through the dialog field.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsadex.ic.model.MyOffers;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyOffersAdapter extends ArrayAdapter implements PostRequestTask.ResultCallback {
	ArrayList<MyOffers> items;
	/**
	 * The constructor casts its context to Activity, so the adapter needs an Activity and throws
	 * ClassCastException for any other Context.
	 */
	Activity activity;
	String actionLabel;
	/**
	 * Reassigned each time showOfferDialog runs; the cancel and OK handlers close whatever dialog
	 * this field holds when they fire.
	 */
	private AlertDialog dialog;
	private LayoutInflater inflater;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	/**
	 * Set by the email TextWatcher after each edit of the email field and read by the OK handler;
	 * it starts false.
	 */
	private boolean emailValid = false;
	private Fragment fragment;

	public MyOffersAdapter(Fragment fragment, Context context, int textViewResourceId, ArrayList<MyOffers> data,
			String label) {
		super(context, textViewResourceId, data);
		this.fragment = fragment;
		this.items = data;
		this.activity = (Activity) context;
		this.actionLabel = label;

	}

	private void markError(View v) {
		v.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void clearError(View v) {
		v.setBackgroundResource(android.R.color.white);
	}

	/**
	 * Posts the chosen offer for the current MDN. Service type and circle come from the matching
	 * account entry, and "NA" is sent when either is null.
	 */
	private void submitOffer(String offer_code, String offer_desc, String offer_value) {

		JSONObject jsonObj = new JSONObject();
		String serviceType = "";
		String circleCode = "";
		int i;
		int selectedIndex = 0;

		try {

			// Use the last account entry whose MDN matches the current customer
			for (i = 0; i < AppGlobals.items.size(); i++) {
				if (TextUtils.equals(AppGlobals.items.get(i).getUserMdn(), AppGlobals.mdn))
					selectedIndex = i;
			}

			serviceType = (AppGlobals.items.get(selectedIndex).getServiceType() == null) ? "NA" : AppGlobals.items
					.get(selectedIndex).getServiceType();
			circleCode = (AppGlobals.items.get(selectedIndex).getCircle() == null) ? "NA" : AppGlobals.items.get(
					selectedIndex).getCircle();
			// Each field is encrypted on its own, and the whole JSON string is then encrypted
			// again to form the request parameters.
			jsonObj.put("mdn_no", CryptoUtil.encrypt(AppGlobals.mdn));
			jsonObj.put("service_type", CryptoUtil.encrypt(serviceType));
			jsonObj.put("circle_code", CryptoUtil.encrypt(circleCode));
			jsonObj.put("offer_code", CryptoUtil.encrypt(offer_code));
			jsonObj.put("offer_desc", CryptoUtil.encrypt(offer_desc));
			jsonObj.put("offer_value", CryptoUtil.encrypt(offer_value));
			String jsonStr = jsonObj.toString();
			String parameters = CryptoUtil.encrypt(jsonStr);
			PostRequestTask mPostRequestTask = new PostRequestTask(fragment, activity, "INSERT_MYOFFERS", parameters,
					"http://portal.example/app/service/loginprocess/insert129Info/android/", false);
			// The current title is set to the offer value before the request starts.
			AppGlobals.setCurrentTitle(offer_value);
			mPostRequestTask.execute();

		} catch (Exception e) {
			
			// Any failure here, in the lookup, the encryption or the JSON, is only printed, and in
			// that case the request is not started.
			e.printStackTrace();
		}

	}

	/**
	 * Both spans run from 0 to the full length, so the whole string comes out bold in the given
	 * colour.
	 */
	SpannableStringBuilder buildHighlightedText(String text, int color) {
		String message = text;
		SpannableStringBuilder str = new SpannableStringBuilder(message);
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(color), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	public MyOffers getOfferAt(int position) {
		return items.get(position);
	}

	@Override
	public void onResult(int status, String method, String data) {

	}

	/**
	 * Builds and shows the confirmation dialog for one pack; the three arguments are shown in it
	 * and passed on to submitOffer when OK succeeds.
	 */
	public void showOfferDialog(final String packName, final String Desc, final String amt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(R.layout.alert_dialog_my_offers, null);
		builder.setView(dialogView);

		TextView txtMdn = (TextView) dialogView.findViewById(R.id.txtMDN);
		txtMdn.setText("My Offer Activation");

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtAlertTitle);
		// TextUtils.concat keeps the spans of the highlighted part, so only the MDN is bold and
		// black.
		txtTitle.setText(TextUtils.concat(
				"You are going to " + actionLabel + " Offer pack for ",
				buildHighlightedText(AppGlobals.mdn, Color.BLACK)));

		TextView txtPackName = (TextView) dialogView.findViewById(R.id.txtPackName);
		txtPackName.setText(packName);
		txtPackName.setTextColor(Color.BLACK);

		TextView txtPackAmt = (TextView) dialogView.findViewById(R.id.txtPackAmt);
		txtPackAmt.setText("\u20B9 " + amt);
		txtPackAmt.setTextColor(Color.BLACK);

		TextView txtPackVAlidity = (TextView) dialogView.findViewById(R.id.txtPackValidity);
		txtPackVAlidity.setText(Desc);
		txtPackVAlidity.setTextColor(Color.BLACK);

		final LinearLayout gstLayout = (LinearLayout) dialogView.findViewById(R.id.gstLayout);
		final EditText gstNoTxt = (EditText) dialogView.findViewById(R.id.edtGSTN);
		final EditText gstEmailTxt = (EditText) dialogView.findViewById(R.id.edtGST_email);

		gstNoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					gstEmailTxt.setError(null);
				}
			}
		});

		// Validity is recomputed after every change: only non-empty trimmed text that passes
		// EmailValidator counts as valid, and anything else gets the error background.
		gstEmailTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
					if (EmailValidator.isValidEmail(s.toString().trim()) && s.length() > 0) {

						clearError(gstEmailTxt);
						emailValid = true;

					} else {
						emailValid = false;
						markError(gstEmailTxt);
					}
			}
		});

		// Any value other than "Y", in any case, hides the GST fields.
		if (AppGlobals.gstEnabled.equalsIgnoreCase("Y")) {
			gstLayout.setVisibility(View.VISIBLE);
		} else {
			gstLayout.setVisibility(View.GONE);
		}

		// Set up the buttons
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		btnCancel.setText("CANCEL");

		Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
		btnYes.setText("OK");

		// The dialog is created before the handlers are attached, and they close it through the
		// dialog field.
		dialog = builder.create();

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both GST values are stored in AppGlobals before validation, so they are set even
				// when the dialog then shows an error.
				AppGlobals.gstNumber = gstNoTxt.getText().toString();
				AppGlobals.gstEmail = gstEmailTxt.getText().toString();

				// A GST number of 1 to 14 characters is rejected; e.g. 10 characters shows the
				// error and keeps the dialog open. An empty number makes the email optional but it
				// must be valid if typed, and 15 or more characters makes a valid email mandatory.
				if (((gstNoTxt.getText().toString().length() < 15) && (gstNoTxt.getText().toString().length() > 0))) {
					gstNoTxt.requestFocus();
					gstNoTxt.setError("Please enter 15 digit GST number");
				} else {

					if (gstNoTxt.getText().toString().length() == 0) {
						if (gstEmailTxt.getText().toString() != null
								&& !gstEmailTxt.getText().toString().equalsIgnoreCase("")) {
							gstEmailTxt.requestFocus();
							if (!emailValid) {
								gstEmailTxt.setError("Please enter valid email ID");
								return;
							}
						}
					} else {
						gstEmailTxt.requestFocus();
						if (gstEmailTxt.getText().toString() != null) {
							if (gstEmailTxt.getText().toString().equalsIgnoreCase("")) {
								gstEmailTxt.setError("Email ID is mandatory if GST No. is provided");
								return;
							}

							if (!emailValid) {
								gstEmailTxt.setError("Please enter valid email ID");
								return;
							}
						}
					}

					// The dialog is cancelled first, then the offer is submitted with the pack
					// values captured when the dialog opened.
					dialog.cancel();
					submitOffer(packName, Desc, amt);
				}
			}
		});

		// A transparent window background lets only the custom layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.show();
		

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getOfferAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {

		OfferViewHolder holder;

		// The inflater is fetched on the first bind and reused for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row keeps its layout, so only a null view is inflated; the texts and
		// listeners below are set on every bind.
		if (mView == null) {
			mView = inflater.inflate(R.layout.my_offers_item, null);
		}
		holder = new OfferViewHolder();

		holder.nameView = (TextView) mView.findViewById(R.id.txtPackName);
		holder.amountView = (TextView) mView.findViewById(R.id.txtAmountValue);
		holder.detailView = (TextView) mView.findViewById(R.id.txtPackDetail);
		holder.actionButton = (TextView) mView.findViewById(R.id.btnClick);

		holder.detailView.setText(items.get(position).getPackDesc());
		holder.nameView.setText(items.get(position).getPackName());
		holder.amountView.setText("\u20B9 " + items.get(position).getPackAmount());
		// The caller's label, for example the action word, also appears in the dialog title.
		holder.actionButton.setText(actionLabel);

		// The listener is replaced on every bind, so a recycled row acts on the position it now
		// shows.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The AppGlobals offer fields are set only on this path; tapping the name opens
				// the same dialog without setting them.
				AppGlobals.offerName = items.get(position).getPackName();
				AppGlobals.offerDesc = items.get(position).getPackDesc();
				AppGlobals.offerAmount = items.get(position).getPackAmount();
				showOfferDialog(items.get(position).getPackName(), items.get(position).getPackDesc(), items.get(position)
						.getPackAmount());

			}
		});

		holder.nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOfferDialog(items.get(position).getPackName(), items.get(position).getPackDesc(), items.get(position)
						.getPackAmount());
			}
		});

		return mView;
	}

	class OfferViewHolder {
		TextView nameView;
		TextView amountView;
		TextView detailView;
		TextView actionButton;
	}
}

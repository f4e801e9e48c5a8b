/*
 * Looks up store details for a 6-character area code. Typing recolours the code field, the search
 * icon posts a request through PostRequestTask, and onResult shows the decoded reply text or an
 * error toast. detectHostActivity records whether the host is MenuNavigationDrawerActivity, which
 * decides which number goes into the request. onResult also has a branch for replies tagged
 * "GET_STORE_LOCATOR_URL" that stores a URL in locatorUrl. The locator button hands a fixed web
 * address to whatever app handles ACTION_VIEW.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocatorFragment extends Fragment implements
		PostRequestTask.ResultCallback {

	private Activity activity;

	private EditText pincodeField;
	private ImageView searchButton;
	private TextView storeDetailsView;
	private Button locatorButton;

	/**
	 * Filled only by a "GET_STORE_LOCATOR_URL" reply whose first array element has a "resValue"
	 * key.
	 */
	private String locatorUrl;
	private boolean storeUrlLoaded = false;

	private boolean pincodeValid = false;

	PostRequestTask apiTask;

	/**
	 * Set in onCreateView by detectHostActivity and read when the search icon is tapped.
	 */
	Boolean isMenuActivity = false;

	private void setupListeners() {

		pincodeField
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

						// Requires exactly 6 characters, counted without trimming. For example,
						// "560001 " is 7 characters and is flagged.
						if (s.length() < 6 || s.length() > 6) {
							markError(pincodeField);
							pincodeValid = false;
						} else {
							markValid(pincodeField);
							pincodeValid = true;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

				});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pincodeValid == true) {

					// Both paths hide earlier details first. The menu host sends
					// AppGlobals.customerCareNumber as the number, and any other host sends an
					// empty string.
					if (isMenuActivity) {
						storeDetailsView.setVisibility(View.GONE);
						fetchStoreLocator(AppGlobals.customerCareNumber,
								pincodeField.getText().toString().trim());
					} else {
						storeDetailsView.setVisibility(View.GONE);
						fetchStoreLocator("",
								pincodeField.getText().toString().trim());
					}

				} else {
					pincodeField
							.setError("Area code should be 6 digits");
				}

			}
		});

		locatorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://store.example"));
				startActivity(i);
			}
		});
	}

	/**
	 * Compares simple class names ignoring case, so any class named MenuNavigationDrawerActivity
	 * in another package would also match. It also assigns activity, which fetchStoreLocator and
	 * onResult use.
	 */
	private void detectHostActivity() {
		activity = getActivity();
		if (activity.getClass().getSimpleName()
				.equalsIgnoreCase(MenuNavigationDrawerActivity.class.getSimpleName())) {
			isMenuActivity = true;
		} else {
			isMenuActivity = false;
		}
	}

	private void bindViews(View parentView) {

		pincodeField = (EditText) parentView.findViewById(R.id.edtPincode);
		searchButton = (ImageView) parentView.findViewById(R.id.imgSearch);
		storeDetailsView = (TextView) parentView
				.findViewById(R.id.txtStoreDetails);
		locatorButton = (Button) parentView
				.findViewById(R.id.btnLocationSearch);

	}

	/**
	 * The request is sent with the tag "LOGIN_API", so its reply reaches the non-URL branch of
	 * onResult.
	 */
	private void fetchStoreLocator(String mdn, String area_code) {
		try {
			JSONObject json = new JSONObject();
			json.put("mdn", CryptoUtil.encode(mdn));
			json.put("pincode", CryptoUtil.encode(area_code));
			String data = CryptoUtil.encode(json.toString());
			apiTask = new PostRequestTask(this, activity, "LOGIN_API", data,
					"http://service.example/instacare2/service/instacare/storelocation/android/", false);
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

	private void markValid(View et) {
		et.setBackgroundResource(R.drawable.green_edtbox);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_store_locator,
				container, false);

		bindViews(rootView);
		setupListeners();
		detectHostActivity();

		return rootView;
	}

	/**
	 * status_code and response must both be present. A missing key throws JSONException, which
	 * shows a generic toast and clears the details.
	 */
	@Override
	public void onResult(int requestCode, String tag, String resultData) {
		if (resultData != null) {
			JSONObject json;
			try {
				json = new JSONObject(resultData);
				String statusCode = CryptoUtil.decode(json
						.getString("status_code"));
				String response = CryptoUtil.decode(json
						.getString("response"));
				if (tag.equalsIgnoreCase("GET_STORE_LOCATOR_URL")) {
					
					if (statusCode.equalsIgnoreCase("00")) {
						try {
						String info = response;
						// Only the first array element is read. An empty array or bad JSON is
						// caught here and leaves locatorUrl unchanged.
						JSONArray arr = new JSONArray(info);
						JSONObject obj = arr.getJSONObject(0);
						if (obj.has("resValue")) {
							locatorUrl = (String) obj.get("resValue");
						}
						} catch (Exception e) {
							// a malformed response leaves the URL unset
						}
					}

				} else {
					// Any tag other than "GET_STORE_LOCATOR_URL" lands here. A "00" status shows
					// the decoded response text as is; any other status shows it as a toast.
					if (statusCode.equalsIgnoreCase("00")) {
						storeDetailsView.setVisibility(View.VISIBLE);
						storeDetailsView.setText(response);
						
					} else {
						Toast.makeText(activity,response, Toast.LENGTH_LONG)
								.show();
						storeDetailsView.setText("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(activity,
						"Unable to process your request. Please try after sometime.",
						Toast.LENGTH_LONG).show();
				storeDetailsView.setText("");
			}
		} else {
			Toast.makeText(activity,
					"Error connecting. Please try after sometime.",
					Toast.LENGTH_LONG).show();
			storeDetailsView.setText("");
		}
	}

}

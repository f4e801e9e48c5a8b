/*
 * Collects a request for the mobile number passed in the launching intent and sends it to a remote
 * service. On start it requests the state and technology lists. Picking a state requests that
 * state's cities and pin prefixes, and picking a city copies its prefix into the first pin field.
 * Text watchers keep one validity flag per required field, and submitForm sends only when all
 * flags are set and both the state and city lists are non-empty. Every request goes through
 * PostRequestTask with a tag, and onResult routes each decoded response back by that tag.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.util.CrashHandler;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the ResultCallback of every PostRequestTask it creates, so all three network
 * responses arrive in onResult.
 */
public class MNPActivity extends AppCompatActivity implements OnItemSelectedListener, ResultCallback {

	/**
	 * Points to this same activity. It is set in initViews and used as the Context for the
	 * adapters and the date dialog.
	 */
	Activity activity;
	private EditText fullNameText, addressText, mobileText,
			emailText, appointmentDateText,  prePinText, postPinText,
			remarkText, telNumberText, countryText;
	private TextView noteText, headingText;
	private Button submitButton, resetButton;
	private Spinner productSpinner,techSpinner, stateSpinner, citySpinner,
			serviceSpinner;
	private Spinner timeSpinner,callModeSpinner;
	/**
	 * Backing lists for the spinner adapters. Each ArrayAdapter wraps the list it was given, so
	 * adding to or clearing a list and then calling notifyDataSetChanged updates the matching
	 * spinner. cityList and pinList are parallel: index i of each describes the same city.
	 */
	private ArrayList<String> productList,serviceList,
			technologyList,stateList,cityList,pinList,timeList;
	ArrayAdapter<String> productAdapter, technologyAdapter,
			stateAdapter, cityAdapter,
			serviceAdapter;
	ArrayAdapter<String> timeAdapter;
	private DatePickerDialog datePickerDialog;
	private SimpleDateFormat dateFormat;
	/**
	 * Holds the most recently started request; each fetch, load or submit replaces it with a new
	 * task.
	 */
	private PostRequestTask serviceTask;
	private RelativeLayout errorLayout;
	private ImageView reloadImage;
	private CustomTextView errorText;
	/**
	 * Validity flags, written only by the text watchers and read by submitForm. They start false,
	 * so a field the user never touches blocks submission until its watcher runs.
	 */
	private boolean nameValid, addressValid, emailValid, dateValid,
			pinValid;
	
	ArrayAdapter<String> callModeAdapter;
	private ArrayList<String> callModeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_connection);
		// Installs CrashHandler as the default handler for uncaught exceptions on every thread,
		// replacing any earlier one.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// initViews must run before addTextWatchers, because the watchers are attached to the
		// EditText fields that initViews looks up.
		initViews();
		addTextWatchers();

	}

	/**
	 * Paints the red error background on a field; markValid is its green counterpart.
	 */
	private void markInvalid(View v) {
		v.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void markValid(View v) {
		v.setBackgroundResource(R.drawable.green_edtbox);
	}

	/**
	 * Asks the server for the cities and pin prefixes of one state. The state name is passed
	 * through CryptoUtil.encrypt inside a JSON object, and the whole JSON string is passed through
	 * it again. The reply comes back to onResult under the tag "city_pin".
	 */
	private void fetchCityPin(String stateName) {
		String jsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("stateValue", CryptoUtil.encrypt(stateName));
			jsonString = CryptoUtil.encrypt(jsonObject.toString());
		} catch (JSONException e) {
			
		}

		serviceTask = new PostRequestTask(null, MNPActivity.this,
				"city_pin", jsonString,
				"http://care.example/app2/service/loginprocess/getCityPin/ANDROID/", false);
		serviceTask.execute();

	}

	/**
	 * Parses the decoded "state_technologies" response, an object with STATE and TECHNOLOGY string
	 * arrays, and appends their entries to stateList and technologyList.
	 */
	private void populateStateTechnologies(String responseString) {
		try {
			JSONObject responseObject = new JSONObject(responseString);
			JSONArray stateArray = (JSONArray) responseObject.get("STATE");
			JSONArray technologyArray = (JSONArray) responseObject
					.get("TECHNOLOGY");
			for (int i = 0; i < stateArray.length(); i++) {
				stateList.add((String) stateArray.get(i));
			}
			for (int i = 0; i < technologyArray.length(); i++) {
				technologyList.add((String) technologyArray.get(i));
			}
			// ArrayList.remove(Object) drops only the first entry equal to "CDMA"; if there is
			// none, nothing changes.
			technologyList.remove("CDMA");
			stateAdapter.notifyDataSetChanged();
			technologyAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the decoded "city_pin" response, an array of objects each holding CITY and PIN. Both
	 * lists are cleared first so the previous state's cities do not remain.
	 */
	private void populateCities(String responseString) {
		try {
			JSONArray cityArrays = new JSONArray(responseString);
			cityList.clear();
			pinList.clear();
			for (int i = 0; i < cityArrays.length(); i++) {
				JSONObject cityObject = (JSONObject) cityArrays.get(i);
				// Each city and its pin are added together, which keeps index i of cityList and
				// pinList aligned for the city spinner listener.
				if (cityObject != null) {
					cityList.add(cityObject.getString("CITY"));
					pinList.add(cityObject.getString("PIN"));
				}
			}
			cityAdapter.notifyDataSetChanged();
			// The first city's pin is shown right away, since the spinner starts at position 0.
			// With no cities the field is blanked.
			prePinText.setText(pinList.isEmpty() ? "" : pinList.get(0));
			prePinText.setEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		// The number to port arrives as the "pass_mdn" extra. It fills the mobile field, and the
		// reset button restores it.
		String mdn = getIntent().getStringExtra("pass_mdn");
		activity = this;
		// ADJUST_RESIZE shrinks the layout when the keyboard opens so lower fields stay reachable,
		// and STATE_VISIBLE shows the keyboard when the screen opens.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// The date picker result is formatted with this pattern before convertDateFormat turns it
		// into the slash form.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		fullNameText = (EditText) findViewById(R.id.fullNameET);
		addressText = (EditText) findViewById(R.id.addressET);
		mobileText = (EditText) findViewById(R.id.mobileNumET);
		emailText = (EditText) findViewById(R.id.emailET);
		appointmentDateText = (EditText) findViewById(R.id.appoDateET);
		remarkText = (EditText) findViewById(R.id.remarkET);
		remarkText = (EditText) findViewById(R.id.remarkET);
		telNumberText = (EditText) findViewById(R.id.telNumberET);
		headingText = (TextView) findViewById(R.id.headingText);
		headingText.setText("MNP");

		mobileText.setText(mdn);
		// These four calls make the mobile field display-only: it cannot be tapped, focused or
		// edited, so the submitted number is always the one from the intent.
		mobileText.setClickable(false);
		mobileText.setCursorVisible(false);
		mobileText.setFocusable(false);
		mobileText.setFocusableInTouchMode(false);

		productSpinner = (Spinner) findViewById(R.id.productSp);
		techSpinner = (Spinner) findViewById(R.id.techSP);
		serviceSpinner = (Spinner) findViewById(R.id.servicesSp);
		countryText = (EditText) findViewById(R.id.countryNameET);
		stateSpinner = (Spinner) findViewById(R.id.stateSP);
		citySpinner = (Spinner) findViewById(R.id.citySP);
		timeSpinner = (Spinner) findViewById(R.id.preferredTimeSP);
		callModeSpinner = (Spinner) findViewById(R.id.callModeSP);

		appointmentDateText = (EditText) findViewById(R.id.appoDateET);
		prePinText = (EditText) findViewById(R.id.prePinCodeET);
		postPinText = (EditText) findViewById(R.id.postPinCodeET);
		submitButton = (Button) findViewById(R.id.submitBtn);
		resetButton = (Button) findViewById(R.id.resetBtn);
		noteText = (TextView) findViewById(R.id.noteTV);
		noteText.setText("Just give us a few details and we will get in touch to help get you connect");

		errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		errorText = (CustomTextView) findViewById(R.id.txtError);
		reloadImage = (ImageView) findViewById(R.id.imgReload);

		// The reload icon sits in errorLayout, which onResult shows when a request returns no
		// data. Tapping it repeats the initial state and technology request.
		reloadImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				loadStateTechnologies();
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

		// Clearing each text field fires its watcher, so those fields turn red and their validity
		// flags drop to false until they are filled again.
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productSpinner.setSelection(0);
				techSpinner.setSelection(0);
				fullNameText.setText("");
				addressText.setText("");
				stateSpinner.setSelection(0);
				postPinText.setText("");
				mobileText.setText(getIntent().getStringExtra("pass_mdn")); // the number to port stays
				emailText.setText("");
				appointmentDateText.setText("");
				timeSpinner.setSelection(0);
				callModeSpinner.setSelection(0);
				remarkText.setText("");
				serviceSpinner.setSelection(0);
			}
		});

		// The date field opens the picker dialog instead of taking typed input. The dialog is
		// created further down in this method, before any click can occur.
		appointmentDateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});

		Calendar c = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(activity,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {

						// Month is zero-based here. For example, day 5 with month index 2 formats
						// as 05-03-yyyy and is then shown as 05/03/yyyy.
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, day);
						appointmentDateText.setText(convertDateFormat(dateFormat.format(calendar
								.getTime())));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		// Codes for restricting past dates.
		long currentDate = System.currentTimeMillis() - 1000;
		// The minimum is set one second before now, so today itself can still be picked. The
		// maximum adds 1000*60*60*24*20 = 1,728,000,000 ms, which is 20 days; the product still
		// fits in an int.
		datePickerDialog.getDatePicker().setMinDate(currentDate);
		datePickerDialog.getDatePicker().setMaxDate(
				(currentDate + (1000 * 60 * 60 * 24 * 20)));

		productList = new ArrayList<String>();
		productList.add("MNP");

		technologyList = new ArrayList<String>();
		stateList = new ArrayList<String>();
		cityList = new ArrayList<String>();
		pinList = new ArrayList<String>();

		timeList = new ArrayList<String>();
		timeList.add("Morning");
		timeList.add("Evening");
		
		callModeList = new ArrayList<String>();
		callModeList.add("Phone");
		callModeList.add("Mobile");
		callModeList.add("Personal");
		
		serviceList = new ArrayList<String>();
		serviceList.add("Prepaid");
		serviceList.add("Postpaid");

		// The request starts before the state and technology adapters below exist.
		// populateStateTechnologies needs stateAdapter and technologyAdapter to be set by the time
		// its response is handled.
		loadStateTechnologies();

		serviceAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, serviceList);
		serviceAdapter
				.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
		serviceSpinner.setAdapter(serviceAdapter);

		productAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, productList);
		productAdapter
				.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
		productSpinner.setAdapter(productAdapter);

		technologyAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, technologyList);
		technologyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		techSpinner.setAdapter(technologyAdapter);

		stateAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, stateList);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);

		cityAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);

		// Each state selection, including the one a spinner reports when it first gets items,
		// starts a new city request. Its reply then replaces the city list and the first pin
		// field.
		stateSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes stateList directly, because stateAdapter wraps that
						// same list.
						String selectedState = stateList.get(position);
						fetchCityPin(selectedState);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		citySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position is valid for pinList because populateCities fills it in
						// step with cityList.
						prePinText.setText(pinList.get(position));
						prePinText.setEnabled(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		timeAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, timeList);
		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(timeAdapter);
		
		callModeAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, callModeList);
		callModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		callModeSpinner.setAdapter(callModeAdapter);

	}

	/**
	 * Attaches one watcher per required field. Each watcher checks the trimmed text on every
	 * change, sets the field's colour and its validity flag.
	 */
	private void addTextWatchers() {

		fullNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				System.out.println("call on Text exchange" + s.toString());
				// Valid when the trimmed length is 3 to 30. For example, "Al" fails and "Ann"
				// passes. This matches the message submitForm shows.
				if (s.toString().trim().length() > 2
						&& s.toString().trim().length() <= 30) {
					markValid(fullNameText);
					nameValid = true;
				} else {
					markInvalid(fullNameText);
					nameValid = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addressText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any non-blank address counts as valid; only an empty or whitespace-only value
				// fails.
				if (s.toString().trim().length() == 0) {
					markInvalid(addressText);
					addressValid = false;
				} else {
					markValid(addressText);
					addressValid = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mobileText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The mobile field is non-editable and has no validity flag, so this check sets no
				// state.
				if (s.toString().trim().length() < 10) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		appointmentDateText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The field is filled only by the date picker, so any non-empty text is accepted
				// as a date.
				if (s.toString().trim().length() == 0) {
					markInvalid(appointmentDateText);
					dateValid = false;
				} else {
					markValid(appointmentDateText);
					dateValid = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		postPinText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The typed part of the pin needs more than two trimmed characters. For example,
				// "12" fails and "123" passes. submitForm appends it to the prefix taken from the
				// city.
				if (s.toString().trim().length() <= 2) {
					markInvalid(postPinText);
					pinValid = false;
				} else {
					markValid(postPinText);
					pinValid = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		emailText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The decision is left to EmailValidator.isValidEmail, applied to the trimmed
				// text.
				if (!EmailValidator.isValidEmail(s.toString().trim())) {
					markInvalid(emailText);
					emailValid = false;
				} else {
					markValid(emailText);
					emailValid = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Requests the state and technology lists with an empty body. The reply is handled under the
	 * tag "state_technologies". This runs from initViews and again from the reload icon.
	 */
	private void loadStateTechnologies() {
		serviceTask = new PostRequestTask(null, MNPActivity.this,
				"state_technologies", "",
				"http://care.example/app2/service/loginprocess/getStateTechnology/ANDROID/", false);
		serviceTask.execute();
	}

	/**
	 * Parses a dd-MM-yyyy string and reformats it as dd/MM/yyyy. If parsing fails, the stack trace
	 * is printed and null is returned.
	 */
	public String convertDateFormat(String dateFormat) {
		SimpleDateFormat oldFormat, newFormat;
		oldFormat = new SimpleDateFormat("dd-MM-yyyy");
		newFormat = new SimpleDateFormat("dd/MM/yyyy");

		Date oldDate = null;
		String newDate = null;
		try {
			oldDate = oldFormat.parse(dateFormat);
			newDate = newFormat.format(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}

	private void submitForm() {
		// All five validity flags must be true, and both state and city lists must be non-empty,
		// so getSelectedItem has an item to return for those spinners.
		if (nameValid && addressValid && pinValid && emailValid && dateValid
				&& stateList.size() > 0 && cityList.size() > 0) {
			String selectedProduct = productSpinner.getSelectedItem()
					.toString();
			String selectedTech = techSpinner.getSelectedItem().toString();
			String selectedFullName = fullNameText.getText().toString();
			String selectedAddress = addressText.getText().toString();
			String selectedCountry = countryText.getText().toString();
			String selectedState = stateSpinner.getSelectedItem().toString();
			String selectedCity = citySpinner.getSelectedItem().toString();
			// The full pin is the city's prefix plus the typed suffix. For example, "12" and "345"
			// give "12345".
			String selectedPin = prePinText.getText().toString()
					+ postPinText.getText().toString();
			String selectedMobile = mobileText.getText().toString();
			String selectedEmail = emailText.getText().toString();
			String selectedApotDate = appointmentDateText.getText().toString();
			String selectedTime = timeSpinner.getSelectedItem().toString();
			String selectedCallMode = callModeSpinner.getSelectedItem().toString();

			String selectedRemark = remarkText.getText().toString();
			String selectedService = serviceSpinner.getSelectedItem()
					.toString();
			// No landline is collected on this screen, so phone is sent empty and both CRM fields
			// are sent as "NA".
			String selectedPhone = "";
			String selectedCRMProduct = "NA";
			String selectedCRMLOB = "NA";

			submitMnpRequest(selectedProduct, selectedTech, selectedService,
					selectedFullName, selectedAddress, selectedCountry,
					selectedState, selectedCity, selectedPin, selectedMobile,
					selectedPhone, selectedEmail,
					selectedApotDate, selectedTime, selectedCallMode, selectedRemark,
					selectedCRMProduct, selectedCRMLOB);

		} else {
			// Every failing field is marked and given its own message at once. If only the state
			// or city list is empty, no field shows an error.
			if (!nameValid) {
				markInvalid(fullNameText);
				fullNameText
						.setError("Full name should be minimum 3 & maximum 30 characters");
			}
			if (!emailValid) {
				markInvalid(emailText);
				emailText.setError("Please Enter valid mail");
			}
			if (!addressValid) {
				markInvalid(addressText);
				addressText.setError("Address should not be empty");
			}

			if (!pinValid) {
				markInvalid(postPinText);
				postPinText.setError("Please Enter valid last 3 digit pin");
			}

			if (!dateValid) {
				markInvalid(appointmentDateText);
				appointmentDateText.setError("Date should not be empty");
			}
		}
	}

	/**
	 * Builds the submission body. Each value is passed through CryptoUtil.encrypt under its key,
	 * and then the whole JSON string is passed through it again. The reply is handled in onResult
	 * under the tag "submit_date".
	 */
	private void submitMnpRequest(String product, String technology,
			String service, String userName, String address, String country,
			String state, String city, String pincode, String mobile,
			String phone, String email, String aptDate,
			String pfrTime, String callMode, String remarks, String crmProduct,
			String crmLob) {
		String newConnectionJson = null;
		try {

			JSONObject newConnectionObject = new JSONObject();
			newConnectionObject.put("product",
					CryptoUtil.encrypt(product));
			newConnectionObject.put("technology", CryptoUtil.encrypt(technology));
			newConnectionObject.put("service",
					CryptoUtil.encrypt(service));
			newConnectionObject.put("userName",
					CryptoUtil.encrypt(userName));
			newConnectionObject.put("address",
					CryptoUtil.encrypt(address));
			newConnectionObject.put("country",
					CryptoUtil.encrypt(country));
			newConnectionObject.put("state", CryptoUtil.encrypt(state));
			newConnectionObject.put("city", CryptoUtil.encrypt(city));
			newConnectionObject.put("pincode",
					CryptoUtil.encrypt(pincode));
			newConnectionObject.put("mobile",
					CryptoUtil.encrypt(mobile));
			newConnectionObject.put("phone", CryptoUtil.encrypt(phone));
			newConnectionObject.put("email", CryptoUtil.encrypt(email));
			newConnectionObject.put("aptDate",
					CryptoUtil.encrypt(aptDate));
			newConnectionObject.put("pfrTime",
					CryptoUtil.encrypt(pfrTime));
			newConnectionObject.put("callMode",
					CryptoUtil.encrypt(callMode));
			newConnectionObject.put("remarks",
					CryptoUtil.encrypt(remarks));
			newConnectionObject.put("crmProduct",
					CryptoUtil.encrypt(crmProduct));
			newConnectionObject.put("crmLob", CryptoUtil.encrypt(crmLob));

			newConnectionJson = CryptoUtil.encrypt(newConnectionObject.toString());
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		serviceTask = new PostRequestTask(null, MNPActivity.this,
				"submit_date", newConnectionJson,
				"http://care.example/app2/service/loginprocess/insertMNPInfo/ANDROID/", false);
		serviceTask.execute();
	}

	@Override
	public void onResult(int resultId, String requestTag, String resultData) {
		// A null result is treated as a connection failure: the error layout and its reload icon
		// are shown.
		if (resultData != null) {
			try {
				// The reply is a JSON object whose "status_code" and "response" fields are each
				// passed through CryptoUtil.decrypt before use. Status "00" means success; any
				// other status shows the decoded response as a toast.
				JSONObject resultObject = new JSONObject(resultData);
				String statusCode = CryptoUtil.decrypt(resultObject
						.getString("status_code"));
				String responseString = CryptoUtil
						.decrypt(resultObject
								.getString("response"));
				System.out.println("Response Details " + responseString);
				if (statusCode.equalsIgnoreCase("00")) {
					switch (requestTag) {
					case "submit_date":
						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details"
									+ responseString);
							// On a successful submit, the server's message is shown. Then the top
							// back-stack fragment is popped if there is more than one entry;
							// otherwise onBackPressed leaves this screen.
							Toast.makeText(MNPActivity.this, responseString,
									Toast.LENGTH_LONG).show();
							System.out.println("Fragment Count "
									+ getFragmentManager()
											.getBackStackEntryCount());
							if (getFragmentManager().getBackStackEntryCount() > 1) {
								getFragmentManager().popBackStack();
							} else {
								System.out.println("Finish Activity");
								onBackPressed();
							}
						}
						break;

					case "state_technologies":
						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details"
									+ responseString);
							// The decoded response here is itself a JSON object, parsed in
							// populateStateTechnologies.
							populateStateTechnologies(responseString);
						}
						break;

					case "city_pin":
						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details"
									+ responseString);
							// The decoded response here is a JSON array of city objects, parsed in
							// populateCities.
							populateCities(responseString);
						}
						break;

					default:
						break;
					}
				} else {
					Toast.makeText(MNPActivity.this, responseString,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText("Error connecting. Please try after sometime.");
		}
	}


	/**
	 * Switches on the id of the view passed in. The product spinner's id logs a fixed line, and
	 * any other id logs the text of the selected item.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (view.getId()) {
		case R.id.productSp:
			System.out.println("Product SP Selected");
			break;

		default:
			String selectedItem = parent.getItemAtPosition(position)
					.toString();
			System.out.println("Selected Item " + selectedItem);
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Shows a new-connection request form, checks its fields as the user types, and posts the form and
 * its state and city lookups to a remote service. onCreateView inflates the layout and calls
 * initViews, which binds the views, fills the fixed spinner lists and starts the state/technology
 * request. attachValidators then adds text watchers that each keep one validity flag up to date.
 * Server replies come back through onResult, keyed by the action tag each PostRequestTask was
 * built with: the state reply fills the state spinner, picking a state requests its cities, and
 * the city reply fills the parallel city and pin lists that the submit step reads.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
 * Acts as the result callback for every PostRequestTask it starts, so one onResult method handles
 * state, city and submit replies, telling them apart by action tag.
 */
public class NewConnectionFragment extends Fragment implements
		OnItemSelectedListener, ResultCallback {

	/**
	 * The adapters are built over these exact list objects, so the parse methods must clear and
	 * refill them in place rather than replace them, or the spinners would keep showing the old
	 * contents. The cities and pinCodes lists are filled together and stay index-aligned.
	 */
	private ArrayList<String> productTypes, technologies, countries, states,
			cities, pinCodes, timeSlots, callModes, serviceTypes;
	private Spinner stateSpinner, serviceSpinner, preferredTimeSpinner,
			callModeSpinner, productSpinner, technologySpinner, citySpinner;
	Activity activity;
	private EditText fullNameField, addressField, mobileField, emailField,
			appointmentDateField, remarkField, telNumberField, countryField,
			prePinField, postPinField;
	private TextView headingText, noteText, selectServiceText;
	private Button submitButton, resetButton;
	private SimpleDateFormat dateFormat;
	/**
	 * Holds only the most recently started request, because each fetch or submit assigns a new
	 * task here.
	 */
	private PostRequestTask serviceTask;
	private DatePickerDialog appointmentDialog;
	private ImageView reloadImage;
	private RelativeLayout errorLayout;
	private CustomTextView errorText;
	/**
	 * The flags start false, so a field the user never touched blocks submitForm until its watcher
	 * has seen valid text.
	 */
	private boolean fullNameValid, addressValid, mobileValid, emailValid,
			dateValid, pinValid;
	/**
	 * Each adapter wraps one of the lists above, so calling notifyDataSetChanged after refilling a
	 * list is enough to refresh its spinner.
	 */
	ArrayAdapter<String> productAdapter, technologyAdapter,
			stateAdapter, cityAdapter, serviceAdapter, timeAdapter,
			callModeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without attaching it (false), because the fragment framework adds
		// the returned root to the container itself.
		View rootView = inflater.inflate(R.layout.fragment_new_connection,
				container, false);
		initViews(rootView);
		// Watchers are added only after initViews has assigned the EditText fields, since they
		// register on those references.
		attachValidators();
		return rootView;
	}

	private void submitForm() {

		// Besides the six field flags, the state and city lists must be non-empty, because the
		// getSelectedItem calls below would otherwise return null and toString would throw.
		if (fullNameValid && mobileValid && addressValid && pinValid
				&& emailValid && dateValid && states.size() > 0 && cities.size() > 0) {

			String product = productSpinner.getSelectedItem().toString();
			String technology = technologySpinner.getSelectedItem().toString();
			String service = serviceSpinner.getSelectedItem().toString();
			String fName = fullNameField.getText().toString();
			String address = addressField.getText().toString();
			String country = countryField.getText().toString();
			String state = stateSpinner.getSelectedItem().toString();
			String city = citySpinner.getSelectedItem().toString();
			// The pin is the city's pin prefix, which parseCities or the city spinner put into
			// prePinField, followed by the digits the user typed in postPinField.
			String pinCode = prePinField.getText().toString()
					+ postPinField.getText().toString();
			String mobileNumber = mobileField.getText().toString();
			// The telephone, crmProduct and crmLob values are always sent as empty strings, and
			// telNumberField is never read.
			String telNumber = "";
			String email = emailField.getText().toString();
			String aptDate = appointmentDateField.getText().toString();
			String pfrTime = preferredTimeSpinner.getSelectedItem().toString();
			String callMode = callModeSpinner.getSelectedItem().toString();
			String remarks = remarkField.getText().toString();
			String crmProduct = "";
			String crmLob = "";

			submitNewConnection(product, technology, service, fName, address,
					country, state, city, pinCode, mobileNumber, telNumber,
					email, aptDate, pfrTime, callMode, remarks, crmProduct,
					crmLob);
		} else {
			// Each invalid field is flagged separately, so one tap on submit marks every field
			// that is still failing, not just the first one.
			if (!fullNameValid) {
				setErrorBackground(fullNameField);
				fullNameField
						.setError("Full name should be minimum 3 & maximum 30 characters");
			}
			if (!mobileValid) {
				setErrorBackground(mobileField);
				mobileField.setError("Please enter valid mobile number");
			}
			if (!emailValid) {
				setErrorBackground(emailField);
				emailField.setError("Please Enter valid mail");
			}
			if (!addressValid) {
				setErrorBackground(addressField);
				addressField.setError("Address should not be empty");
			}
			if (!pinValid) {
				setErrorBackground(postPinField);
				postPinField.setError("Please Enter valid last 3 digit pin");
			}
			if (!dateValid) {
				setErrorBackground(appointmentDateField);
				appointmentDateField.setError("Date should not be empty");
			}
		}
	}

	private void attachValidators() {

		fullNameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				System.out.println("call on Text exchange" + s.toString());
				// The trimmed length must be from 3 to 30 inclusive. For example, "  Al " trims to
				// "Al" (length 2) and fails, while "Ali" passes.
				if (s.toString().trim().length() > 2
						&& s.toString().trim().length() <= 30) {
					setValidBackground(fullNameField);
					fullNameValid = true;
				} else {
					setErrorBackground(fullNameField);
					fullNameValid = false;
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

		addressField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() == 0) {
					setErrorBackground(addressField);
					addressValid = false;

				} else {
					setValidBackground(addressField);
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
		mobileField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Fewer than 10 trimmed characters always fails. At 10 or more, the leading
				// character decides, so "9876543210" passes and "6123456789" fails.
				if (s.toString().trim().length() < 10) {

					setErrorBackground(mobileField);
					mobileValid = false;

				} else if (s.toString().trim().length() > 1) {

					// charAt reads the untrimmed text, so a leading space makes the first
					// character a space and the number fails. In that failing branch only the flag
					// is cleared and the background is left unchanged.
					char firstDigit = s.toString().charAt(0);
					if (firstDigit == '7' || firstDigit == '8'
							|| firstDigit == '9') {
						setValidBackground(mobileField);
						mobileValid = true;

					} else {

						mobileValid = false;
					}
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

		appointmentDateField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// This field is only filled from the date picker, so any non-empty text counts as
				// valid. Clearing it, as the reset button does, makes it invalid again.
				if (s.toString().trim().length() == 0) {

					setErrorBackground(appointmentDateField);
					dateValid = false;

				} else {

					setValidBackground(appointmentDateField);
					dateValid = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("After Text Exchange");
			}
		});

		postPinField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// At least three trimmed characters are needed. For example, "12" fails and "123"
				// passes, and there is no upper bound or digit check here.
				if (s.toString().trim().length() <= 2) {

					setErrorBackground(postPinField);
					pinValid = false;

				} else {

					setValidBackground(postPinField);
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
		emailField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The trimmed text is judged only by EmailValidator.isValidEmail, and its result
				// sets both the flag and the border.
				if (!EmailValidator.isValidEmail(s.toString().trim())) {

					setErrorBackground(emailField);
					emailValid = false;

				} else {

					setValidBackground(emailField);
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

	public void initViews(View rootView) {

		activity = getActivity();
		// Shows the keyboard and lets the window resize around it, so the long form can scroll
		// above the keyboard.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The picker result is first written as dd-MM-yyyy with this formatter and then rewritten
		// by formatDate into the dd/MM/yyyy form shown in the field.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		fullNameField = (EditText) rootView.findViewById(R.id.fullNameET);
		addressField = (EditText) rootView.findViewById(R.id.addressET);
		mobileField = (EditText) rootView.findViewById(R.id.mobileNumET);
		emailField = (EditText) rootView.findViewById(R.id.emailET);
		appointmentDateField = (EditText) rootView.findViewById(R.id.appoDateET);
		remarkField = (EditText) rootView.findViewById(R.id.remarkET);
		remarkField = (EditText) rootView.findViewById(R.id.remarkET);
		telNumberField = (EditText) rootView.findViewById(R.id.telNumberET);

		selectServiceText = (TextView) rootView.findViewById(R.id.selectService);
		selectServiceText.setVisibility(View.GONE);

		headingText = (TextView) rootView.findViewById(R.id.headingText);
		headingText.setText("New Connection");

		productSpinner = (Spinner) rootView.findViewById(R.id.productSp);
		technologySpinner = (Spinner) rootView.findViewById(R.id.techSP);
		serviceSpinner = (Spinner) rootView.findViewById(R.id.servicesSp);
		// The service spinner is hidden, but it still gets an adapter below, so submitForm can
		// read its selected item ("Prepaid" by default).
		serviceSpinner.setVisibility(View.GONE);
		countryField = (EditText) rootView.findViewById(R.id.countryNameET);

		stateSpinner = (Spinner) rootView.findViewById(R.id.stateSP);
		citySpinner = (Spinner) rootView.findViewById(R.id.citySP);

		preferredTimeSpinner = (Spinner) rootView
				.findViewById(R.id.preferredTimeSP);
		callModeSpinner = (Spinner) rootView.findViewById(R.id.callModeSP);

		appointmentDateField = (EditText) rootView.findViewById(R.id.appoDateET);
		prePinField = (EditText) rootView.findViewById(R.id.prePinCodeET);
		postPinField = (EditText) rootView.findViewById(R.id.postPinCodeET);

		submitButton = (Button) rootView.findViewById(R.id.submitBtn);
		resetButton = (Button) rootView.findViewById(R.id.resetBtn);
		noteText = (TextView) rootView.findViewById(R.id.noteTV);
		noteText.setText("Just give us a few details and we will get in touch to help get you connect");
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
		errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
		reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);

		// Tapping the reload image repeats the state/technology request, and the response clears
		// and refills the lists.
		reloadImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchStateTechnologies();
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Full Name Flag" + fullNameValid);
				submitForm();
			}
		});

		// Setting text to "" fires the watchers, so every cleared field goes back to an error
		// border with its flag false. The city spinner, prePinField and countryField are not reset
		// here.
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productSpinner.setSelection(0);
				technologySpinner.setSelection(0);
				fullNameField.setText("");
				addressField.setText("");
				stateSpinner.setSelection(0);
				postPinField.setText("");
				mobileField.setText("");
				emailField.setText("");
				appointmentDateField.setText("");
				preferredTimeSpinner.setSelection(0);
				callModeSpinner.setSelection(0);
				remarkField.setText("");
				serviceSpinner.setSelection(0);
			}
		});

		// The field opens the picker when clicked, and the date picker is the only place in this
		// code that writes the date text.
		appointmentDateField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				appointmentDialog.show();
			}
		});

		final Calendar today = Calendar.getInstance();
		appointmentDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker arg0, int selectedYear,
							int selectedMonth, int selectedDay) {
						// A new Calendar keeps the current time of day and only the date parts
						// change, and selectedMonth is zero-based like Calendar.MONTH.
						Calendar appointmentDate = Calendar.getInstance();
						appointmentDate.set(selectedYear, selectedMonth,
								selectedDay);
						long todayTime = today.getTimeInMillis();
						long appoDateTime = appointmentDate.getTimeInMillis();

						// Setting this text fires the date watcher, which sets dateValid to true.
						appointmentDateField.setText(formatDate(dateFormat
								.format(appointmentDate.getTime())));
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));

		// appointments can be picked from today up to twenty days ahead
		long todayDate = System.currentTimeMillis() - 1000;
		// Twenty days in milliseconds: 1000*60*60*24*20 = 1,728,000,000, which is below the int
		// limit of 2,147,483,647, so the int product is exact before it widens to long.
		long beforeTwentyDate = 1000 * 60 * 60 * 24 * 20;

		// The minimum is one second before now, so the picker still accepts today even after a
		// little time passes between this line and the picker's own clock check.
		appointmentDialog.getDatePicker().setMinDate(todayDate);
		appointmentDialog.getDatePicker().setMaxDate(
				todayDate + beforeTwentyDate);

		productTypes = new ArrayList<>();
		productTypes.add("Prepaid");
		productTypes.add("Postpaid");

		technologies = new ArrayList<>();
		countries = new ArrayList<>();
		countries.add("India");

		states = new ArrayList<>();

		cities = new ArrayList<>();

		pinCodes = new ArrayList<>();

		timeSlots = new ArrayList<>();
		timeSlots.add("Morning");
		timeSlots.add("Evening");

		callModes = new ArrayList<>();
		callModes.add("Phone");
		callModes.add("Mobile");
		callModes.add("Personal");

		serviceTypes = new ArrayList<>();
		serviceTypes.add("Prepaid");
		serviceTypes.add("Postpaid");

		// This runs before the state and technology adapters exist, so the request must not
		// deliver its result synchronously: parseStatesTechnologies calls notifyDataSetChanged on
		// those adapters.
		fetchStateTechnologies();

		serviceAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, serviceTypes);
		serviceAdapter
				.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
		serviceSpinner.setAdapter(serviceAdapter);

		productAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, productTypes);
		productAdapter
				.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
		productSpinner.setAdapter(productAdapter);

		technologyAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, technologies);
		technologyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		technologySpinner.setAdapter(technologyAdapter);

		stateAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, states);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);

		cityAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, cities);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);

		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Each state choice starts a city/pin request for that state's name. The reply
				// replaces the city list and resets prePinField to the first pin.
				fetchCityPins(states.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The position indexes pinCodes, which works because parseCities adds a city and
				// its pin together at the same index.
				System.out.println("PIN CODE" + pinCodes.get(position)
						+ "POSITION" + position);
				prePinField.setText(pinCodes.get(position));
				// The prefix field is filled from the server's pin but stays editable, and
				// submitForm sends whatever text it holds.
				prePinField.setEnabled(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		timeAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, timeSlots);
		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferredTimeSpinner.setAdapter(timeAdapter);

		callModeAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, callModes);
		callModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		callModeSpinner.setAdapter(callModeAdapter);

	}

	/**
	 * Rewrites a dd-MM-yyyy string as dd/MM/yyyy, for example "05-03-" followed by a year becomes
	 * "05/03/" followed by the same year. If parsing fails, it prints the trace and returns null.
	 */
	public String formatDate(String date) {

		// Both formatters here use the default locale, unlike the Locale.US formatter built in
		// initViews.
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date inputDate = null;
		String formattedDate = null;
		try {
			inputDate = inputFormat.parse(date);
			formattedDate = outputFormat.format(inputDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return formattedDate;
	}

	/**
	 * This handler switches on the id of the selected row view, not the spinner, and in every case
	 * it only logs.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id) {

		switch (arg1.getId()) {

		case R.id.productSp:
			System.out.println("Product SP Selected");
			break;

		default:
			String item = arg0.getItemAtPosition(position).toString();
			System.out.println("Selected Item " + item);
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void fetchStateTechnologies() {

		// The request body is empty, and the action tag "state_technologies" is the tag onResult
		// matches to call parseStatesTechnologies.
		serviceTask = new PostRequestTask(this, activity, "state_technologies",
				"", "http://api.example/portal/service/loginprocess/getStateTechnology/ANDROID/", false);
		serviceTask.execute();

	}

	/**
	 * Every field is wrapped on its own by CryptoUtil.encrypt, and the JSON text holding them is
	 * wrapped again to form the request body.
	 */
	private void submitNewConnection(String product, String technology,
			String service, String userName, String address, String country,
			String state, String city, String pincode, String mobile,
			String phone, String email, String aptDate, String pfrTime,
			String callMode, String remarks, String crmProduct, String crmLob) {

		String requestBody = null;

		try {

			JSONObject newConnectionObject = new JSONObject();
			newConnectionObject.put("product", CryptoUtil.encrypt(product));
			newConnectionObject.put("technology", CryptoUtil.encrypt(technology));
			newConnectionObject.put("service", CryptoUtil.encrypt(service));
			newConnectionObject.put("userName", CryptoUtil.encrypt(userName));
			newConnectionObject.put("address", CryptoUtil.encrypt(address));
			newConnectionObject.put("country", CryptoUtil.encrypt(country));
			newConnectionObject.put("state", CryptoUtil.encrypt(state));
			newConnectionObject.put("city", CryptoUtil.encrypt(city));
			newConnectionObject.put("pincode", CryptoUtil.encrypt(pincode));
			newConnectionObject.put("mobile", CryptoUtil.encrypt(mobile));
			newConnectionObject.put("phone", CryptoUtil.encrypt(phone));
			newConnectionObject.put("email", CryptoUtil.encrypt(email));
			newConnectionObject.put("aptDate", CryptoUtil.encrypt(aptDate));
			newConnectionObject.put("pfrTime", CryptoUtil.encrypt(pfrTime));
			newConnectionObject.put("callMode", CryptoUtil.encrypt(callMode));
			newConnectionObject.put("remarks", CryptoUtil.encrypt(remarks));
			newConnectionObject.put("crmProduct", CryptoUtil.encrypt(crmProduct));
			newConnectionObject.put("crmLob", CryptoUtil.encrypt(crmLob));

			// If a put throws JSONException, the trace is printed and requestBody stays null, and
			// the request below is still sent with it.
			requestBody = CryptoUtil.encrypt(newConnectionObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// "submit_date" is the action tag that onResult matches to show the server message and
		// leave this screen.
		serviceTask = new PostRequestTask(this, activity, "submit_date",
				requestBody, "http://api.example/portal/service/loginprocess/insertMNPInfo/ANDROID/",
				false);
		serviceTask.execute();

	}

	private void setErrorBackground(View editValue) {
		editValue.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void setValidBackground(View editValue) {
		editValue.setBackgroundResource(R.drawable.green_edtbox);
	}

	@Override
	public void onResult(int task, String action, String responseData) {

		// A null response shows the error layout, whose reload image starts the state request
		// again.
		if (responseData != null) {
			try {

				JSONObject rootObject = new JSONObject(responseData);
				// Both status_code and response are wrapped with CryptoUtil, so they are decrypted
				// before the status is compared. A missing key throws JSONException, which is
				// caught below.
				String statusCode = CryptoUtil.decrypt(rootObject
						.getString("status_code"));
				String statusMsg = CryptoUtil.decrypt(rootObject
						.getString("response"));
				System.out.println("Response Details " + statusMsg);
				// Only status "00" counts as success. Any other code shows the server's response
				// text as a toast, whatever the action was.
				if (statusCode.equalsIgnoreCase("00")) {

					switch (action) {

					case "state_technologies":

						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details" + statusMsg);
							parseStatesTechnologies(statusMsg);
						}

						break;

					case "submit_date":

						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details" + statusMsg);
							Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG)
									.show();
							System.out.println("Fragment Count "
									+ getFragmentManager().getBackStackEntryCount());
							// After a successful submit, the top fragment is popped if more than
							// one back-stack entry exists. Otherwise the activity's back handling
							// runs.
							if (getFragmentManager()
									.getBackStackEntryCount() > 1)
								getFragmentManager().popBackStack();
							else {
								System.out.println("Finish Activity");
								getActivity().onBackPressed();
							}

						}
						break;

					case "city_pin":

						if (statusCode.equalsIgnoreCase("00")) {
							System.out.println("Response Details" + statusMsg);
							parseCities(statusMsg);
						}
						break;

					}

				} else {

					Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {

			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText("Error connecting. Please try after sometime.");
		}
	}

	private void parseCities(String cities) {

		try {

			// The reply is a JSON array of objects with CITY and PIN keys. For example, two
			// entries yield two cities and two pins at indexes 0 and 1.
			JSONArray jsonCities = new JSONArray(cities);
			NewConnectionFragment.this.cities.clear();
			NewConnectionFragment.this.pinCodes.clear();
			for (int i = 0; i < jsonCities.length(); i++) {

				JSONObject cityObject = (JSONObject) jsonCities.get(i);
				// A city and its pin are added together or not at all, which keeps the two lists
				// aligned for the city spinner's lookup.
				if (cityObject != null) {

					NewConnectionFragment.this.cities.add(cityObject
							.getString("CITY"));
					NewConnectionFragment.this.pinCodes.add(cityObject
							.getString("PIN"));

				}

			}
			cityAdapter.notifyDataSetChanged();
			// An empty reply leaves the prefix blank. That also leaves the city list empty, which
			// blocks submitForm.
			prePinField.setText(pinCodes.isEmpty() ? "" : pinCodes.get(0));
			prePinField.setEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fetchCityPins(String stateValue) {

		String requestBody = null;

		try {

			// The single state name is wrapped, then the JSON text is wrapped again, in the same
			// two-layer form as the submit body.
			JSONObject StatesObject = new JSONObject();
			StatesObject.put("stateValue", CryptoUtil.encrypt(stateValue));
			requestBody = CryptoUtil.encrypt(StatesObject.toString());

		} catch (JSONException e) {

		}

		serviceTask = new PostRequestTask(this, activity, "city_pin",
				requestBody, "http://api.example/portal/service/loginprocess/getCityPin/ANDROID/", false);
		serviceTask.execute();
	}

	private void parseStatesTechnologies(String states) {

		try {

			JSONObject rootObject = new JSONObject(states);
			NewConnectionFragment.this.states.clear(); // a reload lists them once
			technologies.clear();
			// The reply must be an object whose STATE and TECHNOLOGY values are arrays of strings.
			// A non-string element makes the String cast throw ClassCastException, which the
			// JSONException handler does not catch.
			JSONArray jsonStates = (JSONArray) rootObject.get("STATE");
			JSONArray jsonTechnologies = (JSONArray) rootObject
					.get("TECHNOLOGY");

			for (int i = 0; i < jsonStates.length(); i++) {

				NewConnectionFragment.this.states.add((String) jsonStates
						.get(i));
			}
			for (int i = 0; i < jsonTechnologies.length(); i++) {

				technologies.add((String) jsonTechnologies.get(i));
			}

			// List.remove(Object) drops only the first "CDMA" entry, so a second copy in the reply
			// would stay.
			technologies.remove("CDMA");
			// Both spinners read the same list objects that were just refilled, so these
			// notifications are all they need to show the new data.
			stateAdapter.notifyDataSetChanged();
			technologyAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Collects a mobile number portability request from a form, checks each field as it is typed, and
 * posts the request encrypted to a remote service. bindViews wires the views, fills the fixed
 * spinner lists and asks the server for states and technologies; attachTextWatchers then keeps one
 * validity flag per text field up to date. Each server reply comes back through onResult, which
 * picks a handler by the reply's tag: state and technology lists, city and pin lists for a chosen
 * state, or the outcome of a submission. Choosing a state starts the city request, and choosing a
 * city copies its pin prefix into the form. The validity flags and the list fields are shared by
 * the watchers, the reply handlers and submitForm.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.solsadex.ic.ym.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the reply callback for every PostRequestTask it starts, so results are routed by tag
 * rather than by separate listener objects.
 */
public class MnpConnectionFragment extends Fragment implements AdapterView.OnItemSelectedListener, PostRequestTask.ResultCallback {

    /**
     * Formats picked dates as day-month-year with dashes, using the US locale so digits and order
     * do not change with the device language.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Holds only the most recent request; each load or submit replaces it with a new task.
     */
    private PostRequestTask httpTask;
    /**
     * One flag per checked text field. All start false, only the text watchers set them, and
     * submitForm reads them instead of checking the text again.
     */
    private boolean fullNameValid, mobileValid, pinValid, addressValid, emailValid, dateValid;

    private Button submitButton, resetButton;
    private EditText fullNameField, addressField, emailField, mobileField, prePinCodeField, postPinCodeField,
            appointmentDateField, remarkField, countryNameField, telNumberField;

    private TextView noteText;
    private TextView headingText;
    /**
     * Cached in bindViews and passed to every request and adapter as the context.
     */
    Activity activity;

    ArrayAdapter<String> productAdapter, planAdapter, technologyAdapter, stateAdapter, cityAdapter, timeAdapter, callModeAdapter;
    private Spinner productSpinner, technologySpinner, stateSpinner, citySpinner, serviceSpinner;
    private Spinner preferredTimeSpinner, callModeSpinner;
    /**
     * Backing lists for the spinner adapters. The dynamic ones are cleared and refilled in place,
     * because each ArrayAdapter keeps a reference to the list it was built with. pinList runs
     * parallel to cityList, so the pin at index i belongs to the city at index i.
     */
    private ArrayList<String> productList, planList, technologyList, stateList, cityList, pinList, timeList, callModes;
    private RelativeLayout errorLayout;
    private CustomTextView errorText;
    private ImageView reloadImage;
    /**
     * Built once in bindViews with its date bounds, and shown each time the date field is tapped.
     */
    private DatePickerDialog datePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_new_connection, container, false);

        // Binding must come first, because the watchers are attached to the field objects that
        // bindViews looks up.
        bindViews(view);
        attachTextWatchers();
        return view;
    }

    /**
     * Registers one watcher per checked field. Each reacts in onTextChanged, so a programmatic
     * setText (from the reset button or the date picker) updates the flag and background the same
     * way typing does.
     */
    private void attachTextWatchers() {
        fullNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("call on Text exchange" + s.toString());
                // Judges the name by its trimmed length and accepts three to thirty characters.
                // For example, "  Al " trims to two characters and fails, while "Ali" passes.
                if (s.toString().trim().length() > 2 && s.toString().trim().length() <= 30) {
                    markValid(fullNameField);
                    fullNameValid = true;
                } else {
                    markError(fullNameField);
                    fullNameValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts any non-blank address; whitespace alone trims to length zero and is
                // marked as an error.
                if (s.toString().trim().length() == 0) {
                    markError(addressField);
                    addressValid = false;
                } else {
                    markValid(addressField);
                    addressValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than ten trimmed characters fails outright. A longer entry is valid only
                // when its first character is 7, 8 or 9; any other first digit clears the flag but
                // leaves the background as it was.
                if (s.toString().trim().length() < 10) {
                    markError(mobileField);
                    mobileValid = false;
                } else if (s.toString().trim().length() > 1) {
                    char first = s.toString().charAt(0);

                    if (first == '7' || first == '8' || first == '9') {
                        markValid(mobileField);
                        mobileValid = true;
                    } else {
                        mobileValid = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        appointmentDateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The date field is filled by the picker, so presence is the only check here; the
                // picker's bounds already limit which dates can appear.
                if (s.toString().trim().length() == 0) {
                    markError(appointmentDateField);
                    dateValid = false;
                } else {
                    markValid(appointmentDateField);
                    dateValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        postPinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks only the typed suffix of the pin, which needs at least three trimmed
                // characters. The prefix comes from the chosen city and is not watched.
                if (s.toString().trim().length() <= 2) {
                    markError(postPinCodeField);
                    pinValid = false;
                } else {
                    markValid(postPinCodeField);
                    pinValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Leaves the format rule to EmailValidator, applied to the trimmed text; the flag
                // mirrors its answer.
                if (!EmailValidator.isValidEmail(s.toString().trim())) {
                    markError(emailField);
                    emailValid = false;
                } else {
                    markValid(emailField);
                    emailValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Asks the server for the state and technology lists; the reply arrives in onResult under the
     * tag state_technologies. This runs once from bindViews and again each time the reload image
     * is tapped.
     */
    private void loadStates() {
        // The empty string is the request body, since this lookup sends no parameters.
        httpTask = new PostRequestTask(this, activity, "state_technologies", "", "http://portal.example/app2/service/loginprocess/getStateTechnology/ANDROID/", false);
        httpTask.execute(new String[0]);
    }

    private void submitForm() {
        // Submits only when all six flags are set and the state and city lists each hold at least
        // one entry, so the selected-item reads below have something to return.
        if (fullNameValid && mobileValid && addressValid && pinValid && emailValid && dateValid && stateList.size() > 0 && cityList.size() > 0) {
            String product = productSpinner.getSelectedItem().toString();
            String plan = technologySpinner.getSelectedItem().toString();
            String name = fullNameField.getText().toString();
            String address = addressField.getText().toString();
            String country = countryNameField.getText().toString();
            String state = stateSpinner.getSelectedItem().toString();
            String city = citySpinner.getSelectedItem().toString();
            // The full pin joins the city's prefix with the typed suffix; for example, a prefix of
            // 400 and a suffix of 001 give 400001.
            String pincode = prePinCodeField.getText().toString() + postPinCodeField.getText().toString();
            String mobile = mobileField.getText().toString();
            String email = emailField.getText().toString();
            String apponitmentDate = appointmentDateField.getText().toString();
            String prefTime = preferredTimeSpinner.getSelectedItem().toString();
            String modeOfCall = callModeSpinner.getSelectedItem().toString();
            String remarks = remarkField.getText().toString();
            // Fixed values sent with every request from this form.
            String crmProduct = "NA";
            String crmLOB = "NA";
            // The phone slot always goes out as an empty string, and the service spinner's choice
            // is read inline.
            submitOrder(product, plan, serviceSpinner.getSelectedItem().toString(), name, address, country, state, city, pincode, mobile, "", email, apponitmentDate, prefTime, modeOfCall, remarks, crmProduct, crmLOB);
        } else {
            // Each failed check gets its own error background and inline message, so several
            // errors can show at once.
            if (!fullNameValid) {
                markError(fullNameField);
                fullNameField.setError("Full name should be minimum 3 & maximum 30 characters");
            }

            if (!mobileValid) {
                markError(mobileField);
                mobileField.setError("Please enter valid mobile number");
            }

            if (!emailValid) {
                markError(emailField);
                emailField.setError("Please Enter valid mail");
            }

            if (!addressValid) {
                markError(addressField);
                addressField.setError("Address should not be empty");
            }

            if (!pinValid) {
                markError(postPinCodeField);
                postPinCodeField.setError("Please Enter valid last 3 digit pin");
            }

            if (!dateValid) {
                markError(appointmentDateField);
                appointmentDateField.setError("Date should not be empty");
            }

        }
    }

    /**
     * Builds the request body by encrypting each value separately and putting it under a fixed
     * key, then encrypting the whole JSON text once more. The reply comes back under the tag
     * submit_date. The plan argument is stored under the key technology.
     */
    private void submitOrder(String product, String plan, String service, String fullName, String address, String country, String state, String city, String pincode,
                             String mobileNo, String phoneNum, String email, String apponitmentDate, String preferredTime, String callMode, String remarks,
                             String crmProduct, String crmlob) {
        String data = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", CryptoUtil.encrypt(product));
            jsonObject.put("technology", CryptoUtil.encrypt(plan));
            jsonObject.put("service", CryptoUtil.encrypt(service));
            jsonObject.put("userName", CryptoUtil.encrypt(fullName));
            jsonObject.put("address", CryptoUtil.encrypt(address));
            jsonObject.put("country", CryptoUtil.encrypt(country));
            jsonObject.put("state", CryptoUtil.encrypt(state));
            jsonObject.put("city", CryptoUtil.encrypt(city));
            jsonObject.put("pincode", CryptoUtil.encrypt(pincode));
            jsonObject.put("mobile", CryptoUtil.encrypt(mobileNo));
            jsonObject.put("phone", CryptoUtil.encrypt(phoneNum));
            jsonObject.put("email", CryptoUtil.encrypt(email));
            jsonObject.put("aptDate", CryptoUtil.encrypt(apponitmentDate));
            jsonObject.put("pfrTime", CryptoUtil.encrypt(preferredTime));
            jsonObject.put("callMode", CryptoUtil.encrypt(callMode));
            jsonObject.put("remarks", CryptoUtil.encrypt(remarks));
            jsonObject.put("crmProduct", CryptoUtil.encrypt(crmProduct));
            jsonObject.put("crmLob", CryptoUtil.encrypt(crmlob));

            // Second layer: the serialized object, which already holds encrypted values, is
            // encrypted as a whole. If building the JSON throws, data stays null.
            data = CryptoUtil.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpTask = new PostRequestTask(this, activity, "submit_date", data, "https://portal.example/app2/service/loginprocess/insertMNPInfo/ANDROID/", false);
        httpTask.execute(new String[0]);
    }

    /**
     * Both helpers only swap the background drawable; the message that submitForm sets with
     * setError is separate from it.
     */
    private void markError(View view) {
        view.setBackgroundResource(R.drawable.error_edtbox);
    }

    /**
     * The green box drawable marks a field that passed its check.
     */
    private void markValid(View view) {
        view.setBackgroundResource(R.drawable.green_edtbox);
    }

    /**
     * Handles every request's reply, routed by the tag given when the task was created. A null
     * result means no reply at all and shows the error panel with its reload image. Otherwise the
     * body must be JSON holding encrypted status_code and response fields.
     */
    @Override
    public void onResult(int request, String resultTag, String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status_code = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                String response = CryptoUtil.decrypt(jsonObject.getString("response"));
                System.out.println("Response Details " + response);
                // Status 00 means success. Any other code shows the decrypted response text as a
                // toast and leaves the form as it is.
                if (status_code.equalsIgnoreCase("00")) {

                    switch (resultTag) {
                        case "state_technologies":
                            if (status_code.equalsIgnoreCase("00")) {
                                System.out.println("Response Details" + response);
                                // Parses the states and technologies into the spinner lists.
                                loadStateTechnologies(response);
                            }
                            break;
                        case "city_pin":
                            if (status_code.equalsIgnoreCase("00")) {
                                System.out.println("Response Details" + response);
                                // Replaces the city and pin lists for the state just chosen.
                                loadCities(response);
                            }
                            break;
                        case "submit_date":
                            if (status_code.equalsIgnoreCase("00")) {
                                System.out.println("Response Details" + response);
                                Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                System.out.println("Fragment Count " + getFragmentManager().getBackStackEntryCount());
                                // After a successful submission the form closes. The fragment is
                                // popped when more than one entry is on the back stack; otherwise
                                // the back press is passed to the activity.
                                if (getFragmentManager().getBackStackEntryCount() > 1) {
                                    getFragmentManager().popBackStack();
                                } else {
                                    System.out.println("Finish Activity");
                                    getActivity().onBackPressed();
                                }

                            }
                            break;
                    }
                } else {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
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
     * Expects a JSON array of objects with CITY and PIN keys. It refills cityList and pinList side
     * by side so their indices stay aligned for the city spinner's listener.
     */
    private void loadCities(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);

            // Both lists are cleared before filling, so a new state's cities replace the previous
            // state's cities rather than being added to them.
            cityList.clear();
            pinList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject city = (JSONObject) jsonArray.get(i);

                if (city != null) {
                    cityList.add(city.getString("CITY"));
                    pinList.add(city.getString("PIN"));
                }

            }

            cityAdapter.notifyDataSetChanged();

            // Shows the first city's pin prefix at once, matching the spinner's default first row;
            // an empty reply leaves the prefix blank.
            prePinCodeField.setText(pinList.isEmpty() ? "" : pinList.get(0));
            prePinCodeField.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the chosen state the same way submitOrder sends its fields, as an encrypted value
     * inside encrypted JSON text. The state's cities come back in onResult under the tag city_pin.
     */
    private void loadCityPins(String selectedState) {
        String data = null;

        try {
            JSONObject object = new JSONObject();
            object.put("stateValue", CryptoUtil.encrypt(selectedState));
            data = CryptoUtil.encrypt(object.toString());
        } catch (JSONException e) {

        }

        httpTask = new PostRequestTask(this, activity, "city_pin", data, "http://portal.example/app2/service/loginprocess/getCityPin/ANDROID/", false);
        httpTask.execute(new String[0]);
    }

    /**
     * Expects a JSON object whose STATE and TECHNOLOGY arrays hold plain strings; each array fills
     * its list in server order.
     */
    private void loadStateTechnologies(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray stateArr = (JSONArray) jsonObject.get("STATE");
            JSONArray techArr = (JSONArray) jsonObject.get("TECHNOLOGY");
            stateList.clear(); // a reload lists them once
            technologyList.clear();

            for (int i = 0; i < stateArr.length(); i++) {
                stateList.add((String) stateArr.get(i));
            }

            for (int i = 0; i < techArr.length(); i++) {
                technologyList.add((String) techArr.get(i));
            }

            // Drops the CDMA entry if the server lists it; removing a value that is not present
            // leaves the list unchanged.
            technologyList.remove("CDMA");

            // The adapters are notified only after both lists are complete, so the spinners redraw
            // with the final contents.
            stateAdapter.notifyDataSetChanged();
            technologyAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, fills the fixed spinner lists, builds the date picker and starts the
     * first state request. onCreateView calls it before attaching the text watchers.
     */
    public void bindViews(View view) {

        activity = getActivity();
        // Shows the keyboard when the screen opens and resizes the layout so the focused field
        // stays above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        fullNameField = (EditText) view.findViewById(R.id.fullNameET);
        addressField = (EditText) view.findViewById(R.id.addressET);
        mobileField = (EditText) view.findViewById(R.id.mobileNumET);
        emailField = (EditText) view.findViewById(R.id.emailET);
        appointmentDateField = (EditText) view.findViewById(R.id.appoDateET);
        remarkField = (EditText) view.findViewById(R.id.remarkET);
        remarkField = (EditText) view.findViewById(R.id.remarkET);
        telNumberField = (EditText) view.findViewById(R.id.telNumberET);

        headingText = (TextView) view.findViewById(R.id.headingText);
        headingText.setText("MNP");

        productSpinner = (Spinner) view.findViewById(R.id.productSp);
        technologySpinner = (Spinner) view.findViewById(R.id.techSP);
        serviceSpinner = (Spinner) view.findViewById(R.id.servicesSp);

        countryNameField = (EditText) view.findViewById(R.id.countryNameET);
        stateSpinner = (Spinner) view.findViewById(R.id.stateSP);
        citySpinner = (Spinner) view.findViewById(R.id.citySP);
        preferredTimeSpinner = (Spinner) view.findViewById(R.id.preferredTimeSP);
        callModeSpinner = (Spinner) view.findViewById(R.id.callModeSP);

        appointmentDateField = (EditText) view.findViewById(R.id.appoDateET);
        prePinCodeField = (EditText) view.findViewById(R.id.prePinCodeET);
        postPinCodeField = (EditText) view.findViewById(R.id.postPinCodeET);
        submitButton = (Button) view.findViewById(R.id.submitBtn);
        resetButton = (Button) view.findViewById(R.id.resetBtn);
        noteText = (TextView) view.findViewById(R.id.noteTV);
        noteText.setText("Just give us a few details and we will get in touch to help get you connect");

        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView) view.findViewById(R.id.txtError);
        reloadImage = (ImageView) view.findViewById(R.id.imgReload);

        // The reload image sits in the error panel that onResult shows when a request gets no
        // reply, and it retries the state lookup.
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStates();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Resets the selections and clears the text fields. Because the watchers fire on setText,
        // clearing also sets the related flags to false and gives those fields the error
        // background. The city spinner, pin prefix and country field are left unchanged.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productSpinner.setSelection(0);
                technologySpinner.setSelection(0);
                fullNameField.setText("");
                addressField.setText("");
                stateSpinner.setSelection(0);
                postPinCodeField.setText("");
                mobileField.setText("");
                emailField.setText("");
                appointmentDateField.setText("");
                preferredTimeSpinner.setSelection(0);
                callModeSpinner.setSelection(0);
                remarkField.setText("");
                serviceSpinner.setSelection(0);

            }
        });

        appointmentDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date. The chosen day is formatted with dashes and then
        // converted to slashes for the field.
        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The picker supplies a zero-based month, which is the form Calendar.set expects,
                // so it passes through unchanged.
                calendar.set(year, month, dayOfMonth);
                appointmentDateField.setText(convertDate(dateFormat.format(calendar.getTime())));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        // Appointments can be picked from now up to 20 days ahead
        final long now = System.currentTimeMillis() - 1000;
        // Twenty days is 20 × 24 × 60 × 60 × 1000 = 1,728,000,000 ms. That fits in an int, so the
        // product is exact before it is widened to long.
        final long twentyDaysInMillisec = 20 * 24 * 60 * 60 * 1000;

        // The lower bound is one second before the current time.
        datePicker.getDatePicker().setMinDate(now);
        datePicker.getDatePicker().setMaxDate(now + twentyDaysInMillisec);

        // Fixed spinner contents. The state, technology, city and pin lists start empty and are
        // filled from server replies.
        planList = new ArrayList<>();
        planList.add("MNP");
        technologyList = new ArrayList<>();
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();
        pinList = new ArrayList<>();

        timeList = new ArrayList<>();
        timeList.add("Morning");
        timeList.add("Evening");

        callModes = new ArrayList<>();
        callModes.add("Phone");
        callModes.add("Mobile");
        callModes.add("Personal");

        productList = new ArrayList<>();
        productList.add("Prepaid");
        productList.add("Postpaid");

        // Starts the state request; its handler fills stateList and technologyList and notifies
        // their adapters.
        loadStates();

        productAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, productList);
        productAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
        // The service spinner shows the product list (Prepaid, Postpaid), while the product
        // spinner below shows the plan list, whose single entry is MNP.
        serviceSpinner.setAdapter(productAdapter);

        planAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, planList);
        planAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
        productSpinner.setAdapter(planAdapter);

        technologyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, technologyList);
        technologyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        technologySpinner.setAdapter(technologyAdapter);

        stateAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);

        cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        // Each state choice requests the cities and pins for the state name at the same index in
        // stateList.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCityPins(stateList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the pin prefix at the same index as the chosen city, relying on
                // loadCities to keep the two lists aligned.
                prePinCodeField.setText(pinList.get(position));
                prePinCodeField.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, timeList);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferredTimeSpinner.setAdapter(timeAdapter);

        callModeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, callModes);
        callModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        callModeSpinner.setAdapter(callModeAdapter);

    }

    /**
     * Re-formats a day-month-year string from dashes to slashes by parsing with the first pattern
     * and formatting with the second; text that does not parse returns null.
     */
    public String convertDate(String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

        String myDate = null;
        try {
            myDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myDate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Logs a fixed message when the passed view's id matches the product spinner's; otherwise
        // it logs the chosen item's text.
        switch (view.getId()) {
            case R.id.productSp:
                System.out.println("Product SP Selected");
                break;
            default:
                String selected = parent.getItemAtPosition(position).toString();
                System.out.println("Selected Item " + selected);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

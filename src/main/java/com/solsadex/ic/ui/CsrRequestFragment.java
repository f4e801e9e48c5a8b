/*
 * Lets the user raise a service request for the currently selected service. On view creation it
 * posts an encrypted request for the category list, and onResult turns the reply into a
 * category-to-subcategory map that feeds two linked spinners. Picking a category refills the
 * subcategory spinner, a description watcher gates the submit button, and submitting posts the
 * chosen pair plus the description. Both requests go through PostRequestTask with a request-type
 * tag that onResult switches on, and a successful submission is confirmed in a dialog whose OK
 * button leaves the screen. Shared state is read from AppGlobals (mdn, items, selectedIndex).
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.Fragment;

public class CsrRequestFragment extends Fragment implements PostRequestTask.ResultCallback{

	/**
	 * Holds the most recent request task; each fetch or submit replaces it.
	 */
	PostRequestTask serviceTask;
	private TextView titleText;
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private Button submitButton;
	private Button cancelButton;
	private EditText descriptionEdit;
	private ScrollView scrollView;
	private RelativeLayout errorLayout;
	private TextView errorText;
	private ImageView reloadImage;

	/**
	 * Category names in the order shown by categorySpinner, so a spinner position indexes straight
	 * into this list; null until the list request succeeds.
	 */
	private ArrayList<String> categories;
	private ArrayList<String> subCategories;
	/**
	 * Maps each category to its subcategories in response order; every parseCategories call
	 * rebuilds it from scratch.
	 */
	private Map<String, ArrayList<String>> subCategoryMap;
	/**
	 * The entry of AppGlobals.items chosen by AppGlobals.selectedIndex when the view was created;
	 * its service types go into the submit request.
	 */
	private User serviceInfo;

	/**
	 * Set only by the description watcher, so it stays false until the user edits the field.
	 */
	private boolean descriptionValid=false;

	private Activity activity;

	private void loadActivity() {
		activity = getActivity();
	}

	private void setListeners() {

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Copies the mapped list so the spinner's backing list is separate from the map
				// entry; for example, category A mapped to [x, y] gives a two-item subcategory
				// spinner.
				subCategories= new ArrayList<String>(subCategoryMap.get(categories.get(position)));
				subCategorySpinner.setAdapter(new ArrayAdapter(getActivity(),R.layout.spin_txt_item,subCategories));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Three or more characters count as valid, and spaces are counted here even though
				// submit trims them; each edit also switches the field between the error and white
				// backgrounds.
				if(s.length() > 2){
					clearErrorBackground(descriptionEdit);
					descriptionValid=true;
				}else{
					setErrorBackground(descriptionEdit);
					descriptionValid=false;
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category and subcategory are read by spinner position, which relies on
				// categories and subCategories matching the adapters currently set.
				if(descriptionValid){
					submitCsr(categories.get(categorySpinner.getSelectedItemPosition()),
					subCategories.get(subCategorySpinner.getSelectedItemPosition()),
					descriptionEdit.getText().toString().trim());
				}else{
					descriptionEdit.setError("This field is required");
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
				// Retries the list request for the currently selected service, the request whose
				// failure shows the reload error layout.
				fetchCsrList(AppGlobals.mdn,AppGlobals.items.get(AppGlobals.selectedIndex).getServiceType());
			}
		});
	}

	private void findViews(View view) {
		titleText = (TextView)view.findViewById(R.id.txtMyVas);
		categorySpinner =  (Spinner)view.findViewById(R.id.spnCat);
		subCategorySpinner = (Spinner)view.findViewById(R.id.spnSubCat);
		submitButton = (Button)view.findViewById(R.id.btnSubmit);
		cancelButton = (Button)view.findViewById(R.id.btnCancel);
		descriptionEdit = (EditText)view.findViewById(R.id.edtDescription);
		reloadImage = (ImageView)view.findViewById(R.id.imgReload);
		scrollView = (ScrollView)view.findViewById(R.id.scrollViewCSR);
		errorLayout = (RelativeLayout)view.findViewById(R.id.errorLayout);
		errorText = (TextView)view.findViewById(R.id.txtError);
	}

	/**
	 * Each field is encrypted on its own, then the whole JSON text is encrypted again, and the
	 * reply comes back through onResult tagged METHOD_GET_CSR_LIST. A JSONException only prints a
	 * trace, so no request is sent and the screen is left unchanged.
	 */
	private void fetchCsrList(String customerName,String serviceName){
		try {
			JSONObject obj = new JSONObject();
			obj.put("mdn", CryptoUtil.encrypt(customerName));
			obj.put("service",CryptoUtil.encrypt(serviceName));
			String encodedRequest=CryptoUtil.encrypt(obj.toString());
			serviceTask=new PostRequestTask(this,activity,"METHOD_GET_CSR_LIST",encodedRequest,"http://api.example/app2/service/app/CSRName/android/",false);
			serviceTask.execute();
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	private void submitCsr(String category,String subCategory,String description) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("mdn",CryptoUtil.encrypt(AppGlobals.mdn));
			obj.put("category", CryptoUtil.encrypt(category));
			obj.put("subCategory",CryptoUtil.encrypt(subCategory));
			// Service type and product service type come from serviceInfo, so onCreateView must
			// have run first.
			obj.put("servicetype",CryptoUtil.encrypt(serviceInfo.getServiceType()));
			obj.put("description", CryptoUtil.encrypt(description));
			obj.put("cType",CryptoUtil.encrypt(serviceInfo.getProductServiceType()));
			String encodedRequest = CryptoUtil.encrypt(obj.toString());
			serviceTask = new PostRequestTask(this, activity, "METHOD_SUBMIT_CSR",encodedRequest, "http://api.example/app2/service/app/submitCSRReq/android/", false);
			serviceTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups each array element's sub_category under its category; for example,
	 * [{category:A,sub_category:x},{A,y},{B,z}] yields A to [x,y] and B to [z]. Returns false on
	 * malformed JSON, or as soon as any element lacks either key, leaving a partly filled map.
	 * Because the map is a HashMap, category order does not follow the response.
	 */
	private Boolean parseCategories(String response) {
		subCategoryMap = new HashMap<>();
		try{
			JSONArray responseArray = new JSONArray(response);
			for(int i = 0; i < responseArray.length(); i++){
				JSONObject root = responseArray.getJSONObject(i);
				if (!root.has("category") || !root.has("sub_category")){
					return false;
				}
				String currentCategory = root.getString("category");
				String currentSubcategory = root.getString("sub_category");

				if(subCategoryMap.containsKey(currentCategory)){
					ArrayList<String> subcategoryList = subCategoryMap.get(currentCategory);
					subcategoryList.add(currentSubcategory);
					subCategoryMap.put(currentCategory,subcategoryList);
				}else{
					ArrayList<String> subcategoryList = new ArrayList<>();
					subcategoryList.add(currentSubcategory);
					subCategoryMap.put(currentCategory,subcategoryList);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void setErrorBackground(View view){
		view.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void clearErrorBackground(View view){
		view.setBackgroundResource(android.R.color.white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list fetch starts before the listeners are attached; its reply arrives later through
		// onResult.
		View view = inflater.inflate(R.layout.fragment_create_request, container,false);
		activity = getActivity();
		findViews(view);
		serviceInfo=AppGlobals.items.get(AppGlobals.selectedIndex);
		fetchCsrList(AppGlobals.mdn,serviceInfo.getServiceType());
		setListeners();
		loadActivity();
		return view;
	}

	@Override
	public void onResult(int resultCode, String requestType, String result) {
		// A null result switches to the connection error layout, whichever request it answers.
		if(result!=null){
			try {
				JSONObject object = new JSONObject(result);
				String statusCode = CryptoUtil.decrypt(object.getString("status_code"));
				String response = CryptoUtil.decrypt(object.getString("response"));
				// Only status code 00 counts as success; on any other code the decrypted response
				// text is shown as the error.
				if (statusCode.equalsIgnoreCase("00")) {
					switch(requestType){
						case "METHOD_GET_CSR_LIST":
							scrollView.setVisibility(View.VISIBLE);
							errorLayout.setVisibility(View.GONE);
							if(parseCategories(response)){
								// Category order is taken from the map's key set and fixed here,
								// so that spinner positions index this list.
								categories = new ArrayList<>(subCategoryMap.keySet());
								categorySpinner.setAdapter(new ArrayAdapter(getActivity(),R.layout.spin_txt_item,categories));
							}else{
								errorLayout.setVisibility(View.VISIBLE);
								scrollView.setVisibility(View.GONE);
								errorText.setText("Error connecting. Please try after sometime.");
							}
							break;
						case "METHOD_SUBMIT_CSR":
							// Restores the drawer's menu flag before showing the confirmation,
							// whose OK button navigates back.
							MenuNavigationDrawerActivity.menuFlag = AlertState.previousMenuFlag;
							showAlert(categories.get(categorySpinner.getSelectedItemPosition()),CryptoUtil.decrypt(object.getString("response")));
							break;
						default:
							break;
					}
				}else{
					if(requestType.equals("METHOD_GET_CSR_LIST")){
						errorLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						errorText.setText(response);
					}else{
						Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
					}

				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}else{
			errorLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			errorText.setText("Error connecting. Please try after sometime.");
		}

	}
	AlertDialog dialog;
	/**
	 * The dialog field must be assigned before OK can be clicked, because the listener dismisses
	 * the dialog through that field. The transparent window background lets the custom layout
	 * supply its own shape.
	 */
	public void showAlert(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.alert_dialog_csr_app, null);
		builder.setView(view);
		CustomTextView txtTitle = (CustomTextView)view.findViewById(R.id.txtAlertTitle);
		txtTitle.setText(title);
		CustomTextView txtMessage = (CustomTextView)view.findViewById(R.id.txtMessage);
		txtMessage.setText(message);

		Button btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.onBackPressed();
			}
		});
		dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
}

/*
 * Shows a fixed list of four account services and turns a tap into an encrypted POST request:
 * "Change Plan" asks the server for plan options straight away, and the others first open a dialog
 * offering activate or deactivate, with an email field for E-Bill. Each request is sent through
 * PostRequestTask with this fragment as its callback, so every reply lands in onResult. onResult
 * either opens MyPlanChangeFragment with the parsed plans or shows the server's message as a
 * toast. The dialog, its email field and the emailValid flag are fields shared between the
 * dialog's listeners and the dismiss handler.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solsadex.ic.adapter.ServicesAdapter;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.util.PlanParser;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageServicesFragment extends Fragment implements PostRequestTask.ResultCallback {

	private Activity activity;
	/**
	 * Parallel to serviceCodes: a list position picks the display name here and the server code at
	 * the same index there.
	 */
	private ArrayList<String> serviceNames;
	private ArrayList<String> serviceCodes;
	private ServicesAdapter serviceAdapter;
	private ListView listView;
	PostRequestTask requestTask;
	private FragmentActivity hostActivity;
	AlertDialog dialog;
	EditText emailEdit;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	/**
	 * Set only by the email text watcher; cleared after an E-Bill submit and on every dialog
	 * dismiss, so each new dialog starts out invalid.
	 */
	private boolean emailValid = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_manage_services,
				container, false);
		// bindViews must come first, because initList calls setAdapter on listView and would fail
		// while it is still null.
		bindViews(rootView);
		initList();
		setupListeners();
		return rootView;
	}

	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 3 holds "CHNGPLAN", which skips the dialog and goes straight to the
				// server; any other row opens the dialog with its display name as title and its
				// code as the action.
				if (serviceCodes.get(position).equalsIgnoreCase("CHNGPLAN")) {
					requestPlanChange(AppGlobals.mdn,
							AppGlobals.accountId);
				} else {
					showActionDialog(serviceNames.get(position), serviceCodes.get(position));
				}

			}
		});

	}

	private void bindViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listManageServices);
	}

	public void initList() {
		// Kept as the context for the adapter, the dialogs, the toasts and every PostRequestTask.
		activity = getActivity();
		serviceNames = new ArrayList<String>();
		serviceNames.add("National Long Distance");
		serviceNames.add("Roaming");
		serviceNames.add("E-Bill");
		serviceNames.add("Change Plan");
		serviceCodes = new ArrayList<String>();
		serviceCodes.add("NATIONALLONGDATA");
		serviceCodes.add("ROAMING");
		serviceCodes.add("EBILL");
		serviceCodes.add("CHNGPLAN");
		serviceAdapter = new ServicesAdapter(activity,
				R.layout.manage_services_list_item, serviceNames);
		listView.setAdapter(serviceAdapter);
	}

	private void requestPlanChange(String mobile, String accountID) {
		String requestStr;
		try {
			JSONObject jobj = new JSONObject();
			// The number is encrypted on its own, and then the whole JSON text is encrypted again
			// as the request body.
			jobj.put("mdn", CryptoUtil.encrypt(mobile));
			requestStr = CryptoUtil.encrypt(jobj.toString());
			// The request name "METHOD_PLAN_CHANGE" is the only one onResult handles with plan
			// parsing.
			requestTask = new PostRequestTask(
					this,
					activity,
					"METHOD_PLAN_CHANGE", requestStr,
					"https://selfcare.example/instacare2/service/loginprocess/getPostpaidPlanChange/android/", false);

			// The reply comes back through onResult, because this fragment was passed to the task
			// as its callback.
			requestTask.execute(new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * serviceId is a code such as "ROAMING", and status is "ACT" or "DACT"; each value is
	 * encrypted before the JSON body is encrypted as a whole.
	 */
	private void submitManageService(String mobile, String serviceId, String status) {
		String requestStr;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("mdn", CryptoUtil.encrypt(mobile));
			jobj.put("service", CryptoUtil.encrypt(serviceId));
			jobj.put("mode", CryptoUtil.encrypt(status));
			requestStr = CryptoUtil.encrypt(jobj.toString());
			requestTask = new PostRequestTask(
					this,
					activity,
					"MANAGE_PREPAID", requestStr,
					"https://selfcare.example/instacare2/service/instacare/postpaidmanageServices/android/", false);

			requestTask.execute(new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The ACT or DACT status travels in the "service" field next to the email. The request name
	 * matches submitManageService, so its reply is shown as a toast too.
	 */
	private void submitEbill(String mobile, String status, String email) {
		String requestStr;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("mdn", CryptoUtil.encrypt(mobile));
			jobj.put("service", CryptoUtil.encrypt(status));
			jobj.put("email", CryptoUtil.encrypt(email));
			requestStr = CryptoUtil.encrypt(jobj.toString());
			requestTask = new PostRequestTask(
					this,
					activity,
					"MANAGE_PREPAID", requestStr,
					"https://selfcare.example/instacare2/service/instacare/ebill/android/", false);

			requestTask.execute(new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(int method, String requestName, String resultString) {
		// A null result means the request got no reply, so a connection-error toast is shown
		// instead of parsing.
		if (resultString != null) {

			try {
				JSONObject jobj = new JSONObject(resultString);

				String statusCode = CryptoUtil.decrypt(jobj
						.getString("status_code"));
				CryptoUtil.decrypt(jobj
						.getString("status_desc"));
				// For a plan-change request this decrypted text is itself JSON holding
				// current_plan and new_plans; for every other request it is shown to the user as a
				// message.
				String NextAction = CryptoUtil.decrypt(jobj.getString("response"));

				if (requestName.equalsIgnoreCase("METHOD_PLAN_CHANGE")) {
					// Both "00" and "03" carry plans; "03" selects parseBasicPlans and "00"
					// selects parseNewPlans. Any other code just shows the response text.
					if (statusCode.equalsIgnoreCase("00") || statusCode.equalsIgnoreCase("03")) {
						JSONObject planObj = new JSONObject(NextAction);
						String currentPlan = planObj.getString("current_plan");
						Bundle newPlanBundle = new Bundle();
						newPlanBundle.putSerializable("MY_PLAN", currentPlan);
						// A "[" anywhere in new_plans is taken to mean a JSON array of plans;
						// without one, the value is treated as plain text and shown as a toast.
						if(planObj.getString("new_plans").contains("[")){
							JSONArray arryPlans = new JSONArray(
									planObj.getString("new_plans"));
							Serializable list;
							if(statusCode.equalsIgnoreCase("03"))
							{
								list = PlanParser
										.parseBasicPlans(arryPlans);
							}else
							{
								   list = PlanParser
										.parseNewPlans(arryPlans);
							}
							newPlanBundle.putSerializable("NEW_PLANS",
									list);
							newPlanBundle.putString("StatusCode", statusCode);
							newPlanBundle.putString("callingFrag", "ManageServices");
							hostActivity = getActivity();
							if (!isAdded()) return; // the user has left this screen
							Fragment frag = new MyPlanChangeFragment();
							frag.setArguments(newPlanBundle);
							// commitAllowingStateLoss lets the replace go through even if the host
							// has already saved its state, since this reply arrives
							// asynchronously.
							hostActivity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, frag).commitAllowingStateLoss();
						}else{
							Toast.makeText(activity, planObj.getString("new_plans"), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(activity, NextAction, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(activity, NextAction, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(activity,
						"Unable to process your request. Please try after sometime.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity,
					"Error connecting. Please try after sometime.",
					Toast.LENGTH_LONG).show();
		}
	}

	public void showActionDialog(String title, final String action) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(
				R.layout.alert_dialog_manageservices_app, null);
		builder.setView(dialogView);
		CustomTextView tvTitle = (CustomTextView) dialogView
				.findViewById(R.id.txtAlertTitle);
		emailEdit = (EditText) dialogView
				.findViewById(R.id.edtEmail);
		// Only the E-Bill action shows the email field and watches its input; for the other
		// actions the field is hidden and never read.
		if(action.equalsIgnoreCase("EBILL"))
		{
			emailEdit.setVisibility(View.VISIBLE);
			emailEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (EmailValidator.isValidEmail(s.toString().trim()) && s.toString().length() > 4) {
						clearBackground(emailEdit);
						emailValid = true;
					}else{
						setErrorBackground(emailEdit);
						emailValid = false;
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
		}else
		{
			emailEdit.setVisibility(View.GONE);
		}
		// The layout's cancel and yes buttons are reused as Deactivate and Activate.
		Button btnDeactivate = (Button) dialogView.findViewById(R.id.btnCancel);
		btnDeactivate.setText("DEACTIVATE");
		Button btnActivate = (Button) dialogView.findViewById(R.id.btnYes);
		btnActivate.setText("ACTIVATE");
		btnDeactivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(action.equalsIgnoreCase("EBILL"))
				{
					// With an invalid email the dialog stays open and the field is marked red;
					// nothing is sent.
					if(emailValid)
					{
						submitEbill(AppGlobals.mdn, "DACT", emailEdit.getText().toString().trim());
						emailValid = false;
						dialog.dismiss();
					}else
					{
						setErrorBackground(emailEdit);
					}
				}else
				{
					submitManageService(AppGlobals.mdn,action,"DACT");
					dialog.dismiss();
				}

			}
		});

		btnActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(action.equalsIgnoreCase("EBILL"))
				{
					if(emailValid)
					{
						submitEbill(AppGlobals.mdn, "ACT", emailEdit.getText().toString().trim());
						dialog.dismiss();
						emailValid = false;
					}else
					{
						setErrorBackground(emailEdit);
					}
				}else
				{
					submitManageService(AppGlobals.mdn,action,"ACT");
					dialog.dismiss();
				}

			}
		});
		tvTitle.setText(title);
		// The click listeners read the dialog field when a button is clicked, so this assignment,
		// made before show, is the dialog they dismiss.
		dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resets the flag on every dismiss, including back-button cancels, so a stale valid state
		// cannot carry into the next dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				emailValid = false;
			}
		});
		dialog.show();
	}

	/**
	 * The red error drawable marks the email field as invalid; clearBackground puts back a plain
	 * white background.
	 */
	private void setErrorBackground(View v) {
		v.setBackgroundResource(R.drawable.error_edtbox);
	}

	private void clearBackground(View v) {
		v.setBackgroundResource(android.R.color.white);
	}

}

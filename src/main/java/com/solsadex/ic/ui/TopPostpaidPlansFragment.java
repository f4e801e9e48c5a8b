/*
 * Lists top postpaid plans for AppGlobals.mdn. onCreateView binds the views, wires the reload
 * button and calls loadPlans, which posts the request through PostRequestTask. onResult parses the
 * reply into Plans objects and binds them to a PostpaidPlanAdapter. On failure the list is swapped
 * for an error layout: a connection failure leaves the reload button as it is, while a server or
 * parsing error hides it.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsadex.ic.adapter.PostpaidPlanAdapter;
import com.solsadex.ic.model.ManageService;
import com.solsadex.ic.model.Plans;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPostpaidPlansFragment extends Fragment implements PostRequestTask.ResultCallback{

	Activity activity;

	ImageView reloadButton;

	RelativeLayout errorLayout;
	CustomTextView errorText;

	private ListView plansList;
	private TextView noPlansText;

	/**
	 * Rebuilt from scratch on each successful reply, so a reload never keeps plans from an earlier
	 * request.
	 */
	private ArrayList<Plans> topPlans;

	ArrayList<ManageService> planItems;

	PostRequestTask apiTask;

	private PostpaidPlanAdapter plansAdapter;

	private ArrayList<String> planNames, planCodes;

	private void setupListeners(){

		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the same request as the first load, for the number currently in
				// AppGlobals.mdn.
				fetchTopPlans(AppGlobals.mdn);
			}
		});
	}

	private void bindViews(View parentView) {

		plansList = (ListView) parentView.findViewById(R.id.listPlans);
		noPlansText = (TextView) parentView.findViewById(R.id.txtNoPlans);

		errorLayout = (RelativeLayout) parentView.findViewById(R.id.errorLayout);
		errorText = (CustomTextView) parentView.findViewById(R.id.txtError);
		reloadButton = (ImageView) parentView.findViewById(R.id.imgReload);
	}


	private void fetchTopPlans(String m) {
		try {
			JSONObject json = new JSONObject();
			json.put("mdn", CryptoUtil.encode(m));
			String data = CryptoUtil.encode(json.toString());

			// The reply arrives in onResult under the tag "POSTPAID". onResult does not check the
			// tag.
			apiTask = new PostRequestTask(
					this,
					activity,
					"POSTPAID",
					data,
					"https://service.example/instacare2/service/loginprocess/top5PostPaidPlan/ANDROID/", false);
			apiTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike showServerError, this leaves the reload button as it is, so the user can retry after
	 * a connection failure.
	 */
	private void showMessage(String message){
		plansList.setVisibility(View.GONE);
		noPlansText.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(message);
	}

	/**
	 * Hides the reload button and sets the error text size to 16.
	 */
	private void showServerError(String message){
		plansList.setVisibility(View.GONE);
		noPlansText.setVisibility(View.GONE);
		reloadButton.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setTextSize(16);
		errorText.setText(message);
	}

	/**
	 * activity must be set here before fetchTopPlans, which passes it to PostRequestTask.
	 */
	public void loadPlans(){
		activity = getActivity();
		planNames = new ArrayList<>();

		planNames.add("Netconnect Plan");
		planNames.add("RWorld Plan");
		planNames.add("MMS Pack");

		// code values for each plan above
		planCodes = new ArrayList<>();
		planCodes.add("GSMEMPDATA");
		planCodes.add("L0");
		planCodes.add("MMSP1");

		fetchTopPlans(AppGlobals.mdn);

		planItems = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_top_postpaid_plans, container, false);

		bindViews(rootView);
		setupListeners();
		loadPlans();

		return rootView;
	}

	@Override
	public void onResult(int requestCode, String tag, String resultData) {
		if (resultData != null) {
			JSONObject json;
			try {
				json = new JSONObject(resultData);

					// getString throws JSONException for any missing key. The catch below then
					// shows "No Data Found".
					String statusCode = CryptoUtil.decode(json.getString("status_code"));
					CryptoUtil.decode(json.getString("status_desc"));
					String responseData = CryptoUtil.decode(json.getString("response"));

					// On "00" the error layout is hidden and the list shown before parsing. If
					// parsing then fails, the catch shows the error layout again.
					if (statusCode.equalsIgnoreCase("00")) {
						errorLayout.setVisibility(View.GONE);
						plansList.setVisibility(View.VISIBLE);

						topPlans = new ArrayList<Plans>();

						JSONArray jArray = new JSONArray(responseData);

						for (int i = 0; i < jArray.length(); i++) {
							// A missing plan key in any element aborts the whole loop. The partly
							// filled topPlans is never bound to the list.
							JSONObject object = new JSONObject(jArray.getJSONObject(i).toString());
							Plans plan = new Plans();

							String name = object.getString("Plan_Name");
							String rental = object.getString("Mrp");
							String description = object.getString("Plan_Desc");
							String technology = object.getString("Technology");
							plan.setName(name);
							plan.setRental(rental);
							plan.setDescription(description);
							plan.setTechnology(technology);

							System.out.println("TOPPLAN String" + plan.toString());
							topPlans.add(plan);
						}

						plansAdapter = new PostpaidPlanAdapter(activity,
								R.layout.my_top_postpaid_plans_item,
								topPlans);
						plansList.setAdapter(plansAdapter);
						// An empty array still binds an empty adapter and shows the no-plans text
						// in place of the list.
						if (topPlans.size() > 0) {
							noPlansText.setVisibility(View.GONE);
						} else {
							noPlansText.setVisibility(View.VISIBLE);
						}
					} else {
						showServerError(responseData);
					}
			} catch (JSONException e) {
				e.printStackTrace();
				showServerError("No Data Found");
			}
		}else{
			showMessage("Error connecting. Please try after sometime.");
		}

	}

}

/*
 * Lists free-unit allowances for the global mobile number. onCreateView binds the list, the error
 * panel and the reload icon, then calls initialize. initialize creates the units list and calls
 * fetchFreeUnits, which sends an encrypted FREE_UNITS request through PostRequestTask. onResult
 * maps each returned JSON object onto a PackInfo, keeps only items with a category and sets a new
 * FreeUnitsAdapter on the list. Failures show the error panel through showError. The reload icon
 * calls fetchFreeUnits directly, so every reload shares the units list created in initialize.
 */
package com.solsadex.ic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsadex.ic.adapter.FreeUnitsAdapter;
import com.solsadex.ic.model.PackInfo;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeUnitsFragment extends Fragment implements ResultCallback {

	private ListView unitsListView;
	private FreeUnitsAdapter unitsAdapter;
	/**
	 * Created once in initialize and added to by each FREE_UNITS reply; the adapter is built over
	 * this same list.
	 */
	private ArrayList<PackInfo> units;
	FragmentActivity hostActivity;
	private PostRequestTask unitsTask;
	CustomTextView errorText;
	ImageView reloadImage;
	RelativeLayout errorLayout;

	/**
	 * Must run before any reply arrives, because onResult adds to units and uses hostActivity.
	 */
	private synchronized void initialize() {

		hostActivity = getActivity();
		units = new ArrayList<>();
		fetchFreeUnits();
	}

	private void fetchFreeUnits() {

		JSONObject input = new JSONObject();
		try {
			input.put("mdn", CryptoUtil.encrypt(AppGlobals.mdn));
			input.put("identity", CryptoUtil.encrypt("Android"));
			input.put("mdn", CryptoUtil.encrypt(AppGlobals.mdn));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text is encrypted again as a whole to form the request body.
		String data = CryptoUtil.encrypt(input.toString());
		unitsTask = new PostRequestTask(this, hostActivity, "FREE_UNITS", data,
				"https://api.example/portal2/service/loginprocess/FreeUnitsPostpaid/ANDROID/", false);
		unitsTask.execute();
	}

	/**
	 * The list's visibility is left as it is; only the success path in onResult hides the panel
	 * again.
	 */
	private void showError(String message) {

		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(message);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_freeunits, container, false);
		unitsListView = (ListView) rootView.findViewById(R.id.freeUnitsList);

		errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
		errorText = (CustomTextView) rootView.findViewById(R.id.txtError);
		reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
		reloadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchFreeUnits();
			}
		});

		initialize();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResult(int status, String processName, String response) {
		if (response != null) {
			try {
				JSONObject res = new JSONObject(response);
				String status_code = CryptoUtil
						.decrypt(res.getString("status_code"));
				String api_response = CryptoUtil
						.decrypt(res.getString("response"));
				if (status_code.equalsIgnoreCase("00")) {

					errorLayout.setVisibility(View.GONE);
					// Only FREE_UNITS is handled; any other process name with status "00" just
					// hides the error panel.
					switch (processName) {
					case "FREE_UNITS":

						JSONArray jsonArray = new JSONArray(
								api_response);

						for (int i = 0; i < jsonArray.length(); i++) {

							// Each element is parsed again from its string form into a JSONObject.
							JSONObject singleUnit = new JSONObject(
									jsonArray.get(i).toString());
							PackInfo pack = new PackInfo();

							// PackInfo fields are reused: FRU_UOM goes to name, allocated units to
							// quantity, consumed units to rank, category to description, remaining
							// units to sortOrder and end date to code; a missing key gives "", 0
							// or "NA".
							if (singleUnit
									.has("FRU_UOM"))
								pack.setName(singleUnit
										.getString("FRU_UOM"));
							else
								pack.setName("");

							if (singleUnit
									.has("FRU_ALLOCATED_UNITS"))
								pack.setQuantity(singleUnit
										.getInt("FRU_ALLOCATED_UNITS"));
							else
								pack.setQuantity(0);

							if (singleUnit
									.has("FRU_CONSUMED_UNITS"))
								pack.setRank(singleUnit
										.getInt("FRU_CONSUMED_UNITS"));
							else
								pack.setRank(0);

							if (singleUnit
									.has("FRU_CATEGORY"))
								pack.setDescription(singleUnit
										.getString("FRU_CATEGORY"));
							else
								pack.setDescription("NA");

							if (singleUnit
									.has("FRU_REMAINING_UNITS"))
								pack.setSortOrder(singleUnit
										.getInt("FRU_REMAINING_UNITS"));
							else
								pack.setSortOrder(0);

							if (singleUnit
									.has("FRU_PERIOD_END_DATE"))
								pack.setCode(singleUnit
										.getString("FRU_PERIOD_END_DATE"));
							else
								pack.setCode("NA");

							// Units without a category are not listed
							if (!pack.getDescription()
									.equalsIgnoreCase("NA")) {

								// An item without FRU_CATEGORY gets "NA" and is skipped; because
								// of equalsIgnoreCase, a category whose text is "na" in any case
								// is skipped too.
								units.add(pack);
							}

						}

						// A new adapter is built after every reply, over the same shared units
						// list.
						unitsAdapter = new FreeUnitsAdapter(hostActivity,
								R.layout.my_urls_list_item, units);
						unitsListView.setAdapter(unitsAdapter);
						break;

					}
				} else
					showError(api_response);

			} catch (JSONException e) {
				// A missing status_code or response key, or a non-integer unit count, ends up
				// here; items added before the failing one stay in units.
				e.printStackTrace();
				showError("Unable to process your request. Please try after sometime.");
			}

		} else
			showError("Error connecting. Please try after sometime.");
	}

}

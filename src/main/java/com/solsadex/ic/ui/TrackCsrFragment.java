/*
 * Shows the service requests for the number in AppGlobals.mdn, and the details of one request when
 * it is tapped. onCreateView binds the views, sets the listeners and sends the list request. Each
 * tap sends a details request. Both replies come back through onResult, which tells them apart by
 * the method string given to PostRequestTask. A status code of "00" either fills the list or opens
 * a details dialog. Any other code, an unparsable reply or a null result hides the list and shows
 * the error panel, whose reload image sends the list request again.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsadex.ic.adapter.ServiceRequest;
import com.solsadex.ic.adapter.TrackServiceAdapter;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackCsrFragment extends Fragment implements PostRequestTask.ResultCallback {

	
	ImageView reloadImage;
	Activity activity;
	CustomTextView errorText;
	RelativeLayout errorLayout;
	private ListView listView;
	private TrackServiceAdapter adapter;
	private ArrayList<ServiceRequest> trackItems;
	PostRequestTask requestTask;
	AlertDialog alertDialog;
	/**
	 * Number of the last tapped request. It is kept in a field because onResult receives only the
	 * method and body, and the details dialog uses it as its title.
	 */
	String selectedRequest = "";

	public TrackCsrFragment(){

	}

	private void setListeners(){

		reloadImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestTrackCsr(AppGlobals.mdn);			
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// position indexes trackItems directly, which lines up because onResult hands this
				// same list to the adapter.
				selectedRequest = trackItems.get(position).getServiceNumber();
				requestCsrDetails(AppGlobals.mdn,selectedRequest);
			}
		});
	}

	private void bindViews(View view){

		listView = (ListView) view.findViewById(R.id.listCSR);
		errorLayout = (RelativeLayout)view.findViewById(R.id.errorLayout);
		errorText = (CustomTextView)view.findViewById(R.id.txtError);
		reloadImage = (ImageView)view.findViewById(R.id.imgReload);
	}
	
	/**
	 * Both the mdn field and the serialized object go through CryptoUtil.encrypt. Any exception is
	 * only logged, so no request is sent and the screen keeps its current state.
	 */
	private void requestTrackCsr(String mobileNo)
	{
		try {
			JSONObject obj = new JSONObject();
			obj.put("mdn", CryptoUtil.encrypt(mobileNo));

			// The whole payload is encrypted again on top of its fields
			String base64Request = CryptoUtil.encrypt(obj.toString());

			requestTask = new PostRequestTask(this,activity,"METHOD_TRACK_CSR", base64Request, "https://careapp.example/care2/service/care/trackCSR/android/", false);
			requestTask.execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same double encoding as the list request, with the request number added under "srnumber".
	 * The reply is routed by "METHOD_CSR_DETAILS_CSR".
	 */
	private void requestCsrDetails(String mobileNo,String requestNumber)  {
		
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("mdn", CryptoUtil.encrypt(mobileNo));
			obj.put("srnumber",CryptoUtil.encrypt(requestNumber));
			
			
			
			String base64Request = CryptoUtil.encrypt(obj.toString());
			
			requestTask = new PostRequestTask(this,activity,"METHOD_CSR_DETAILS_CSR", base64Request, "https://careapp.example/care2/service/care/CSRDetails/android/", false);
			requestTask.execute();
			
			
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public void initData(){

		// activity must be set before the request, since PostRequestTask, the adapter and the
		// dialog all take it.
		activity = getActivity();
		requestTrackCsr(AppGlobals.mdn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_csr, container, false);
		bindViews(view);
		setListeners();
		// Runs after bindViews and setListeners, so every view that onResult touches is already
		// bound.
		initData();

		return view;
	}

	@Override
	public void onResult(int requestCode, String method, String result) {

		if(result != null)
		{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);

				// The three fields are encrypted one by one and decrypted here. A missing key
				// throws JSONException and lands in the generic error branch.
				String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
				String statusDescription = CryptoUtil.decrypt(jsonObject.getString("status_desc"));
				String response = CryptoUtil.decrypt(jsonObject.getString("response"));

				// "00" is the only success code. For example, "01" puts the decrypted response
				// text into the error panel instead.
				if(statusCode.equalsIgnoreCase("00")){

					listView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);

					switch (method) {

					case "METHOD_TRACK_CSR":

						// Each reload builds a fresh list and, below, a fresh adapter, so rows
						// from an earlier reply are never kept.
						trackItems = new ArrayList<ServiceRequest>();

						JSONArray array = new JSONArray(response);

						ServiceRequest trackRequest;

						for(int i=0; i< array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							trackRequest = new ServiceRequest();

							trackRequest.setServiceNumber(object.getString("service_req_no"));
							trackRequest.setServiceDate(object.getString("service_req_cre_date"));
							trackItems.add(trackRequest);
						}


						adapter = new TrackServiceAdapter(activity, R.layout.my_pack_list_item, trackItems);
						listView.setAdapter(adapter);
						break;
						
					case "METHOD_CSR_DETAILS_CSR":
						// The decrypted response becomes the dialog message, with the tapped
						// request number as its title.
						showAlert(selectedRequest, response);
					}
				}else{

					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("Unable to process your request. Please try after sometime.");
			}

		}else{

			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText("Error connecting. Please try after sometime.");
		}
	}
	
	public void showAlert(String titleMsg,String resultMsg)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.alert_dialog_csr_app, null);
		dialogBuilder.setView(v);
		
		CustomTextView title = (CustomTextView)v.findViewById(R.id.txtAlertTitle);
		title.setText(titleMsg);
		
		CustomTextView msgText = (CustomTextView)v.findViewById(R.id.txtMessage);
		msgText.setText(resultMsg);
		
		Button btnOk = (Button)v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses through the field, which holds this dialog once create runs below.
				alertDialog.dismiss();
			}
		});
		
		alertDialog = dialogBuilder.create();
		// A transparent window background lets the custom layout show in place of the default
		// dialog frame.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();
		
	}
}

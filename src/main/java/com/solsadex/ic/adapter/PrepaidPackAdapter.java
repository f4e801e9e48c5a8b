/*
 * Lists prepaid packs for one action, activate or deactivate, and runs that action on a pack once
 * the user confirms. Each row shows the pack's name, amount, description and validity, plus a
 * button labelled with the action that opens showConfirmDialog. The dialog's OK button calls
 * activatePack or deactivatePack according to the action text. Each builds a JSON body holding the
 * subscriber number, pack name and a request code, encrypts every value and then the whole body,
 * and posts it with PostRequestTask. The dialog field holds the confirm dialog most recently
 * shown.
 */
package com.solsadex.ic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solsadex.ic.model.ManageService;
import com.solsadex.ic.ui.ManageServicesPrepaidFragment;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidPackAdapter extends ArrayAdapter{
	ArrayList<ManageService> packs;
	Activity activity;
	private Fragment fragment;
	private AlertDialog dialog;
	private PostRequestTask requestTask;
	/**
	 * Used as button text and dialog title, and compared to "ACTIVATE" and "DEACTIVATE" ignoring
	 * case; any other value makes OK do nothing.
	 */
	String action;
	private LayoutInflater inflater;

	public PrepaidPackAdapter(Fragment fragment,Context context, int textViewResourceId, ArrayList<ManageService> packs,String action) {
		super(context, textViewResourceId, packs);
		this.fragment = fragment;
		this.packs=packs;
		// The context must be an Activity; the cast throws otherwise.
		this.activity = (Activity) context;
		this.action=action;
	}
	public ManageService getPack(int position) {
		return packs.get(position);
	}
	public int getCount() {
		
		return packs.size();
	}
	@Override
	public Object getItem(int position) {
		
		return getPack(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	class PrepaidViewHolder {
		TextView nameView;
		TextView amountView;
		TextView detailView;
		TextView validityView;
		TextView actionButton;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (this.inflater == null) {
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.manage_services_prepaid_item, null);
	        }
		 PrepaidViewHolder viewHolder = new PrepaidViewHolder();
		 viewHolder.nameView = (TextView)convertView. findViewById(R.id.txtPackName);
		 viewHolder.amountView = (TextView)convertView.findViewById(R.id.txtAmountValue);
		 viewHolder.detailView = (TextView)convertView.findViewById(R.id.txtPackDetail);
		 viewHolder.validityView = (TextView)convertView.findViewById(R.id.txtValidityValue);
		 viewHolder.actionButton = (TextView)convertView.findViewById(R.id.btnClick);
		 
		 viewHolder.nameView.setText(packs.get(position).getPackName());
		 viewHolder.amountView.setText(packs.get(position).getAmount());
		 viewHolder.detailView.setText(packs.get(position).getPackDescription());
		 viewHolder.validityView.setText(packs.get(position).getValidity());
		 viewHolder.actionButton.setText(action);
		 viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The pack is read again at click time through the captured position.
				showConfirmDialog(packs.get(position).getPackName(), packs.get(position).getAmount(), packs.get(position).getValidity());
			}
		});
		 
		 

		return convertView;
	}
	
	
	private void activatePack(String mdn, String packName) {
		// The confirm dialog closes before the body is built, so it is gone even if JSON or
		// encryption then fails.
		dialog.dismiss();
		 try {
				JSONObject data=new JSONObject();
				// Each value is encrypted on its own, then the serialized object is encrypted as a
				// whole; the request code here is "ACT".
				data.put("mdn", CryptoUtil.encrypt(mdn));
				data.put("packName", CryptoUtil.encrypt(packName));
				data.put("packRequest", CryptoUtil.encrypt("ACT"));
				
				String enc_data=CryptoUtil.encrypt(data.toString());
				
				String url="http://api.example/instacare2/service/instacare/prepaidActOrDeActPack/android/";
				// Activate and deactivate pass the same "VIEW_BILL" string and false flag to the
				// task.
				requestTask = new PostRequestTask(fragment, activity, "VIEW_BILL", enc_data,url, false);
				requestTask.execute();
		 }catch (JSONException e) {
				e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the pack name is final, since only it is used inside the OK listener.
	 */
	private void showConfirmDialog(final String packName, String amount, String validity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogBox = activity.getLayoutInflater().inflate(
				R.layout.alert_dialog_vaspack, null);
		builder.setView(dialogBox);

		TextView tv = (TextView) dialogBox.findViewById(R.id.txtMDN);
		tv.setText(AppGlobals.mdn);

		TextView title = (TextView) dialogBox.findViewById(R.id.txtAlertTitle);

		title.setText("You are going to " + this.action + " the pack:");

		TextView name = (TextView) dialogBox.findViewById(R.id.txtPackName);
		name.setText(packName);
		name.setTextColor(Color.BLACK);
		
		TextView amnt = (TextView) dialogBox.findViewById(R.id.txtPackAmt);
		amnt.setText(amount);
		amnt.setTextColor(Color.BLACK);

		TextView valid = (TextView) dialogBox.findViewById(R.id.txtPackValidity);
		valid.setText(validity);
		valid.setTextColor(Color.BLACK);

		Button cancelBtn = (Button) dialogBox.findViewById(R.id.btnCancel);
		cancelBtn.setText("CANCEL");

		Button okBtn = (Button) dialogBox.findViewById(R.id.btnYes);
		okBtn.setText("OK");

		// The listeners read the dialog field when clicked, so they act on whichever dialog it
		// holds at that moment.
		dialog = builder.create();

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(action.equalsIgnoreCase("ACTIVATE")){
					activatePack(AppGlobals.mdn, packName);
				}
				if(action.equalsIgnoreCase("DEACTIVATE")){
					deactivatePack(AppGlobals.mdn, packName);
				}
			}
		});

		// A transparent window background lets the inflated layout show without the default dialog
		// frame.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
	
	}

	private void deactivatePack(String mdn,String packName) {
		((ManageServicesPrepaidFragment) fragment).packDialog.dismiss();
		dialog.dismiss();
		  try {
				JSONObject data=new JSONObject();
				data.put("mdn", CryptoUtil.encrypt(mdn));
				data.put("packName", CryptoUtil.encrypt(packName));
				// Same body as activation but with the request code "DACT".
				data.put("packRequest", CryptoUtil.encrypt("DACT"));
				
				String enc_data=CryptoUtil.encrypt(data.toString());
				
				String url="http://api.example/instacare2/service/instacare/prepaidActOrDeActPack/android/";
			    requestTask = new PostRequestTask(fragment, activity, "VIEW_BILL", enc_data,url, false);
				requestTask.execute();
		 }catch (JSONException e) {
				e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
}

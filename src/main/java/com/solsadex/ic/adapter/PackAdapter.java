/*
 * Lists VasPacks rows with name, amount, validity and an action button, and hides the detail view.
 * The button opens a confirm dialog showing the mdn and the pack's details. OK calls startPack
 * when the action is "ACTIVATE" and stopPack when it is "DEACTIVATE", ignoring case; any other
 * action does nothing. Both build JSON with the encrypted mdn, packCode and keyword, encrypt the
 * whole string again, and post it as METHOD_START_STOP_VAS_PACKS. The dialog field is set by
 * showConfirmDialog and dismissed by both startPack and stopPack.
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

import com.solsadex.ic.model.VasPacks;
import com.solsadex.ic.ui.VasPacksFragment;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PackAdapter extends ArrayAdapter {

	Activity activity;
	private LayoutInflater inflater;
	ArrayList<VasPacks> packs;
	/**
	 * Set in showConfirmDialog; startPack and stopPack dismiss it, so they must run only after a
	 * dialog has been created.
	 */
	private AlertDialog dialog;

	private Fragment fragment;
	String action;

	/**
	 * Holds the most recently started request; each start or stop replaces it.
	 */
	private PostRequestTask requestTask;

	public PackAdapter(Fragment fragment, Context context,
					   int textViewResourceId, ArrayList<VasPacks> packs,
					   String action) {
		super(context, textViewResourceId, packs);
		this.fragment = fragment;
		this.packs = packs;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.action = action;
	}

	private void startPack(String mdn, String pack) {

		// The confirm dialog is dismissed before the request is built, so it closes even if
		// building the request fails.
		dialog.dismiss();

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));

			jsonObject.put("packCode", CryptoUtil.encrypt(pack));

			// The keyword is the only field that differs from stopPack, which sends "stop".
			jsonObject.put("keyword", CryptoUtil.encrypt("start"));

			String payLoad = jsonObject.toString();

			payLoad = CryptoUtil.encrypt(payLoad);

			requestTask = new PostRequestTask(fragment,
					activity, "METHOD_START_STOP_VAS_PACKS",
					payLoad,
					"https://portal.example/app2/service/app/getVASReq/android/",
					false);

			requestTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Requires the fragment to be a VasPacksFragment whose dialog field is set, because that
	 * dialog is dismissed first.
	 */
	private void stopPack(String mdn, String pack) {

		((VasPacksFragment) fragment).dialog.dismiss();

		// Then the adapter's own confirm dialog is dismissed.
		dialog.dismiss();

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("mdn", CryptoUtil.encrypt(mdn));

			jsonObject.put("packCode", CryptoUtil.encrypt(pack));

			jsonObject.put("keyword", CryptoUtil.encrypt("stop"));

			String payLoad = jsonObject.toString();

			payLoad = CryptoUtil.encrypt(payLoad);

			requestTask = new PostRequestTask(fragment,
					activity, "METHOD_START_STOP_VAS_PACKS",
					payLoad,
					"https://portal.example/app2/service/app/getVASReq/android/",
					false);

			requestTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void showConfirmDialog(String packName, final String packCode,
									String packAmount, String packValidity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater li = activity.getLayoutInflater();

		View promptsView = li.inflate(R.layout.alert_dialog_vaspack, null);


		// setting alert_dialog_vaspack.xml to alert dialog builder
		alertDialogBuilder.setView(promptsView);

		TextView txtMDN = (TextView) promptsView.findViewById(R.id.txtMDN);
		// The dialog shows the global mdn, the same value that OK sends.
		txtMDN.setText(AppGlobals.mdn);

		TextView txtTitle = (TextView) promptsView
				.findViewById(R.id.txtAlertTitle);
		// For example, an action of "Deactivate" reads "You are going to Deactivate the pack:".
		txtTitle.setText("You are going to " + action + " the pack:");
		TextView txtPackName = (TextView) promptsView
				.findViewById(R.id.txtPackName);
		txtPackName.setText(packName);
		txtPackName.setTextColor(Color.BLACK);

		TextView txtAmount = (TextView) promptsView
				.findViewById(R.id.txtPackAmt);
		txtAmount.setText(packAmount);
		txtAmount.setTextColor(Color.BLACK);

		TextView txtValidity = (TextView) promptsView
				.findViewById(R.id.txtPackValidity);
		txtValidity.setText(packValidity);
		txtValidity.setTextColor(Color.BLACK);

		Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);

		btnCancel.setText("CANCEL");

		Button btnOk = (Button) promptsView.findViewById(R.id.btnYes);

		btnOk.setText("OK");

		// The dialog is created before the listeners so that they act on this instance through the
		// field.
		dialog = alertDialogBuilder.create();

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Both checks run in turn; a mixed-case action such as "activate" still matches
				// because the comparison ignores case.
				if (action.equalsIgnoreCase("ACTIVATE"))
					startPack(AppGlobals.mdn, packCode);
				if (action.equalsIgnoreCase("DEACTIVATE"))
					stopPack(AppGlobals.mdn, packCode);

			}
		});

		// A transparent window background leaves only the inflated layout's drawing visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		dialog.show();

	}

	public VasPacks getPack(int position) {
		return packs.get(position);
	}

	@Override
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manage_services_prepaid_item, null);
		}

		// The holder is rebuilt with findViewById on every call and is not stored as a tag.
		PackViewHolder holder = new PackViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.txtPackName);
		holder.amountView = (TextView) convertView.findViewById(R.id.txtAmountValue);
		holder.detailView = (TextView) convertView.findViewById(R.id.txtPackDetail);
		holder.validityView = (TextView) convertView.findViewById(R.id.txtValidityValue);
		holder.actionButton = (TextView) convertView.findViewById(R.id.btnClick);

		// The detail view is hidden on every bind, so recycled rows stay hidden too.
		holder.detailView.setVisibility(View.GONE);

		holder.nameView.setText(packs.get(position).getPackName());
		holder.amountView.setText(packs.get(position).getPackAmount());
		holder.validityView.setText(packs.get(position).getPackValidity());
		holder.actionButton.setText(action);


		// Only the action button opens the dialog here. It reads packs at click time for the
		// captured position.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showConfirmDialog(packs.get(position).getPackName(), packs.get(position).getPackCode(),
						packs.get(position).getPackAmount(), packs.get(position).getPackValidity()
				);
			}
		});

		return convertView;

	}

	/**
	 * A plain per-call container for the row's five views.
	 */
	class PackViewHolder {

		TextView nameView;
		TextView amountView;
		TextView detailView;
		TextView validityView;
		TextView actionButton;

	}

}

/*
 * Loads a feedback form from a remote service and handles both the form fetch and later replies
 * through one callback. onCreateView captures the host activity, binds the views and calls
 * loadFeedback, which encrypts the global mobile number and starts a GET_FEEDBACK PostRequestTask.
 * onResult tells replies apart by process name. A GET_FEEDBACK reply is passed to FeedbackForm to
 * fill feedbackLayout. Any other successful reply shows a Toast, restores the previous menu flag
 * and pops the back stack. Every error path swaps feedbackLayout for the error panel.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.util.AlertState;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.FeedbackForm;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements ResultCallback {

	private FragmentActivity hostActivity;
	private LinearLayout feedbackLayout;
	private TextView welcomeText;
	private boolean hasLoaded = false;
	PostRequestTask feedbackTask;
	private TextView errorText;
	private ImageView reloadImage;
	private RelativeLayout errorLayout;

	/**
	 * Initializes or Binds views.
	 * 
	 * @param rootView
	 *            Root View
	 */
	private void bindViews(View rootView) {
		feedbackLayout = (LinearLayout) rootView.findViewById(R.id.lnrFeedbackHome);
		welcomeText = (TextView) rootView.findViewById(R.id.txtWelcomeFeedback);

		errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
		errorText = (TextView) rootView.findViewById(R.id.txtError);
		reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
		reloadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload always uses the global mobile number, just as the first load does.
				loadFeedback(AppGlobals.mdn);
			}
		});

	}

	/**
	 * Initializes feedback form.
	 * 
	 * @param mdn
	 *            Mobile number.
	 */
	private void loadFeedback(String mdn) {
		try {
			JSONObject inobj = new JSONObject();
			inobj.put("mdn", CryptoUtil.encrypt(mdn));
			// Only the number is sent; it is encrypted as a field and again as part of the whole
			// JSON text.
			String req = CryptoUtil.encrypt(inobj.toString());
			feedbackTask = new PostRequestTask(this, hostActivity, "GET_FEEDBACK", req,
					"https://api.example/portal2/service/portal/getfeedback/android/", false);
			feedbackTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
		// Must be set before loadFeedback runs, because the request task is built with
		// hostActivity.
		hostActivity = getActivity();
		bindViews(rootView);
		loadFeedback(AppGlobals.mdn);

		return rootView;
	}

	/**
	 * Builds the feedback form, or shows the result of a submission.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResult(int status, String processName, String response) {

		if (response != null) {
			JSONObject jsonobj;

			try {
				jsonobj = new JSONObject(response);
				String statusCode = CryptoUtil.decrypt(jsonobj.getString("status_code"));
				String res = CryptoUtil.decrypt(jsonobj.getString("response"));
				if (statusCode.equalsIgnoreCase("00")) {

					feedbackLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					// Only a GET_FEEDBACK reply builds the form; buildForm gets this fragment, the
					// decrypted response text, the layout to fill and the welcome text view.
					if (processName.equals("GET_FEEDBACK"))
						new FeedbackForm().buildForm(this, hostActivity, res, feedbackLayout, welcomeText, 0);
					else {
						Toast.makeText(hostActivity, res, Toast.LENGTH_LONG).show();
						// Before leaving, the drawer's menu flag is set back to the value saved in
						// AlertState, and popBackStack then returns to the previous screen.
						MenuNavigationDrawerActivity.menuFlag = AlertState.previousMenuFlag;
						hostActivity.getSupportFragmentManager().popBackStack();

					}

				} else {

					errorLayout.setVisibility(View.VISIBLE);
					feedbackLayout.setVisibility(View.GONE);
					errorText.setText(res);
				}

			} catch (JSONException e) {
				// A malformed reply here is shown to the user as a generic error, not only logged.
				e.printStackTrace();
				errorLayout.setVisibility(View.VISIBLE);
				feedbackLayout.setVisibility(View.GONE);
				errorText.setText("Unable to process your request. Please try after sometime.");
			}
		} else {

			errorLayout.setVisibility(View.VISIBLE);
			feedbackLayout.setVisibility(View.GONE);
			errorText.setText("Error connecting. Please try after sometime.");

		}

	}

}

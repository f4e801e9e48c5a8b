/*
 * Fetches FAQ categories for an account from a remote service and shows them in an expandable
 * list, with an error panel and a reload icon as the fallback. onCreateView binds the views and
 * calls loadFaqs, which picks the mobile number and service type and passes them to fetchFaqs.
 * fetchFaqs encrypts them into a request and runs a PostRequestTask with this fragment as its
 * callback. onResult later parses the encrypted reply into FaqBean groups of QuestAnswer children,
 * or shows the error panel. Tapping the reload icon runs the same loadFaqs path again.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.adapter.FaqExpandableAdapter;
import com.solsadex.ic.model.FaqBean;
import com.solsadex.ic.model.QuestAnswer;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.util.PostRequestTask.ResultCallback;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqsFragment extends Fragment implements ResultCallback {

	ExpandableListView faqList;
	FaqExpandableAdapter faqAdapter;
	Activity hostActivity;
	/**
	 * Holds the most recent request; each call to fetchFaqs overwrites it with a new task.
	 */
	PostRequestTask task;
	private ImageView reloadImage;
	private TextView errorText;
	private RelativeLayout errorLayout;

	/**
	 * Triggers loading of FAQs regarding current mobile number and it's service
	 * type. Outside the menu drawer activity, a placeholder mobile number and
	 * the service type passed in the arguments are used.
	 */
	private void loadFaqs() {
		// Refreshed on every load because fetchFaqs and the Toast in onResult both read it.
		hostActivity = getActivity();
		// The host is recognised by comparing simple class names case-insensitively, so any other
		// activity takes the else branch. In the drawer the service type comes from the first
		// entry of AppGlobals.items, so that list must not be empty. Elsewhere the arguments
		// Bundle must exist and carry "serviceType".
		if (hostActivity.getClass().getSimpleName()
				.equalsIgnoreCase(MenuNavigationDrawerActivity.class.getSimpleName()))
			fetchFaqs(AppGlobals.mdn, AppGlobals.items.get(0).getServiceType());
		else
			fetchFaqs("1234567890", getArguments().getString("serviceType"));
	}

	/**
	 * Initialise/Bind Views.
	 * 
	 * @param rootView
	 *            Root View
	 */
	private void bindViews(View rootView) {
		faqList = (ExpandableListView) rootView.findViewById(R.id.expandFaqs);

		errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
		errorText = (TextView) rootView.findViewById(R.id.txtError);
		reloadImage = (ImageView) rootView.findViewById(R.id.imgReload);
		// Reload repeats the whole load, including the choice of number and service type.
		reloadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFaqs();
			}
		});
	}

	/**
	 * Triggers loading of FAQs based on it's service type and associated mobile
	 * number.
	 * 
	 * @param mdn
	 *            Mobile number.
	 * @param serviceType
	 *            Service type of the currently active account.
	 */
	private void fetchFaqs(String mdn, String serviceType) {
		try {
			// Each field is encrypted on its own and then the whole JSON text is encrypted again
			// to form the request body.
			JSONObject inobj = new JSONObject();
			inobj.put("mdn", CryptoUtil.encrypt(mdn));
			inobj.put("servicetype", CryptoUtil.encrypt(serviceType));
			String req = CryptoUtil.encrypt(inobj.toString());

			// onResult never checks the process name given here, so any reply that reaches it is
			// parsed as FAQ data.
			task = new PostRequestTask(this, hostActivity, "METHOD_MY_ALERT_DETAIL", req,
					"https://api.example/portal2/service/loginprocess/getFAQ/android/", false);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
		// Views must be bound before loadFaqs, because onResult and the reload listener write to
		// these fields.
		bindViews(rootView);
		loadFaqs();

		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.solsadex.ic.util.PostRequestTask.ResultCallback#onResult(int,
	 * java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResult(int status, String processName, String response) {
		// Without this guard, getResources() and getActivity() below would be called on a detached
		// fragment.
		if (!isAdded()) {
			return; // the user has left this screen
		}
		if (response != null) {
			try {

				JSONObject jsonobj = new JSONObject(response);
				// A missing status_code or response key throws JSONException, which is only
				// logged, leaving the views unchanged.
				String statusCode = CryptoUtil.decrypt(jsonobj.getString("status_code"));
				String res = CryptoUtil.decrypt(jsonobj.getString("response"));
				if (statusCode.equalsIgnoreCase("00")) {

					faqList.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);

					ArrayList<FaqBean> myFaqs = new ArrayList<>();
					// The decrypted response is a JSON array of categories, each with
					// category_seq_id, question_category and a question_list of question/answer
					// objects; two categories with 3 and 1 questions become two groups with 3 and
					// 1 children.
					JSONArray jsonArray = new JSONArray(res);
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject innerobj = jsonArray.getJSONObject(j);
						FaqBean faq = new FaqBean();
						faq.setCategoryId(innerobj.getString("category_seq_id"));
						faq.setCategoryName(innerobj.getString("question_category"));

						// question_list is parsed again from its string form, so this works
						// whether the value arrives as a JSON array or as a string holding one.
						JSONArray queArray = new JSONArray(innerobj.get("question_list").toString());
						ArrayList<QuestAnswer> myQuestions = new ArrayList<>();
						for (int k = 0; k < queArray.length(); k++) {
							JSONObject questobj = queArray.getJSONObject(k);
							QuestAnswer qa = new QuestAnswer();
							qa.setAnswer(questobj.getString("answer"));
							qa.setQuestion(questobj.getString("question"));

							myQuestions.add(qa);
						}
						faq.setQas(myQuestions);

						myFaqs.add(faq);
					}

					faqAdapter = new FaqExpandableAdapter(getActivity(), myFaqs);
					faqList.setAdapter(faqAdapter);

					// Setting indicator padding
					Drawable indicator = getResources().getDrawable(
							R.drawable.exp_indicator);
					// 48 is kept only if the drawable is null and getMinimumWidth throws;
					// otherwise a 32-pixel-wide indicator gives bounds 0 to 32, putting the group
					// arrow at the left edge.
					int indicatorWidth = 48;
					try {
						indicatorWidth = indicator
								.getMinimumWidth();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					faqList.setIndicatorBounds(0, indicatorWidth);

				} else {

					// For any status other than "00", the server's decrypted message becomes the
					// error text.
					errorLayout.setVisibility(View.VISIBLE);
					faqList.setVisibility(View.GONE);
					errorText.setText(res);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			// A null response counts as a connection failure; only this error path also raises a
			// Toast.
			errorLayout.setVisibility(View.VISIBLE);
			faqList.setVisibility(View.GONE);
			errorText.setText("Error connecting. Please try after sometime.");

			Toast.makeText(hostActivity, "Error connecting. Please try after sometime.", Toast.LENGTH_LONG).show();

		}
	}

}

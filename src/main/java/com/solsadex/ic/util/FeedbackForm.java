/*
 * Builds a feedback questionnaire from a JSON description and posts the answers. buildForm must
 * run first: it fills the given layout with one view per question and records the input widgets in
 * per-type lists, which submitFeedback later walks in a fixed order, radio groups, detail fields,
 * checklists and spinners, to build a JSON array of q_id and q_ans pairs. The Submit button it
 * appends is the only caller of submitFeedback. The array and the mdn pass through
 * CryptoUtil.encrypt and are sent by a PostRequestTask whose result goes to the fragment or
 * activity given to buildForm.
 */
package com.solsadex.ic.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackForm {
	private ArrayList<RadioGroup> radioGroups;
	private ArrayList<EditText> detailFields;
	/**
	 * Holds only the free-text fields currently attached under a tagged radio option; the radio
	 * listener adds and removes entries as the selection changes.
	 */
	private ArrayList<EditText> answerFields;
	private Fragment fragment;
	private Activity activity;
	private ArrayList<CheckBox> checkBoxes;
	private ArrayList<Spinner> spinners;
	private ArrayList<ArrayList<CheckBox>> checkBoxLists;
	PostRequestTask task;

	private void submitFeedback(int from_livechat) {
		JSONArray feedback = new JSONArray();

		// Radio Options Feedback
		JSONObject jsonObj;
		try {
			for (RadioGroup rg : this.radioGroups) {
				jsonObj = new JSONObject();

				// With no option checked the id is -1, findViewById returns null and indexOfChild
				// gives -1, so q_ans is sent as 0; otherwise options count from 1.
				View radioButton = rg.findViewById(rg.getCheckedRadioButtonId());
				int radioId = rg.indexOfChild(radioButton);
					
				jsonObj.put("q_id", rg.getTag().toString());
				jsonObj.put("q_ans", radioId + 1);

				// A tagged option's text field shares the group's tag; when present, q_ans becomes
				// index plus text, e.g. option 3 with "late" gives "3#late", and an empty text is
				// sent as "-".
				for (EditText et : answerFields) {
					if (et.getTag().equals(rg.getTag())) {
						String answer = et.getText().toString();
						if (answer.equals(""))
							answer = "-";

						jsonObj.put("q_ans", radioId + 1 + "#" + answer);
					}
				}
				feedback.put(jsonObj);
			}

			// Details Feedback
			for (EditText et : this.detailFields) {
				jsonObj = new JSONObject();

				jsonObj.put("q_id", et.getTag().toString());

				String answer = et.getText().toString();
				if (answer.equals(""))
					answer = "-";

				jsonObj.put("q_ans", answer);
				feedback.put(jsonObj);
			}

			
			// CheckList Feedback
			String answer;

			for (ArrayList<CheckBox> cb : this.checkBoxLists) {

				jsonObj = new JSONObject();
				answer = "";

				// Every box in a list carries the same question tag, so q_id is the same each
				// time; q_ans joins the checked labels each followed by "#", e.g. "A#C#", or stays
				// empty when none is checked.
				for (CheckBox checkBox : cb) {
					jsonObj.put("q_id", checkBox.getTag().toString());

					answer = checkBox.isChecked() ? answer
							+ checkBox.getText().toString() + "#" : answer;
				}

				jsonObj.put("q_ans", answer);
				feedback.put(jsonObj);

			}

			// Combo Box Feedback
			for (Spinner spinner : this.spinners) {
				jsonObj = new JSONObject();

				jsonObj.put("q_id", spinner.getTag().toString());
				jsonObj.put("q_ans", spinner.getSelectedItem().toString());
				feedback.put(jsonObj);
			}

			JSONObject obj = new JSONObject();
			obj.put("mdn", CryptoUtil.encrypt( AppGlobals.mdn));
			obj.put("feedbackData", CryptoUtil.encrypt(feedback.toString()));
			// This payload is taken before agent_name is added, so only the live-chat branch below
			// carries the agent name.
			String payLoad = CryptoUtil.encrypt(obj.toString());
  
			if (from_livechat == 1) {

				obj.put("agent_name", CryptoUtil.encrypt( AppGlobals.defaultAgentName));
				String payload = CryptoUtil.encrypt(obj.toString());

				// The encrypted payload goes in as the path argument, which PostRequestTask
				// appends to the base URL rather than writing into a request body.
				task = new PostRequestTask(fragment, activity,
						"SUBMIT_FEEDBACK", payload,
						"https://service.example/app2/service/loginprocess/setLiveChatFeedback/ANDROID/", false);
				task.execute(new String[0]);

			} else {
				task = new PostRequestTask(fragment, activity,
						"SUBMIT_FEEDBACK", payLoad,
						"https://service.example/app2/service/app/setfeedback/android/", false);
				task.execute(new String[0]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean loaded = false;;

	public void buildForm(final Fragment fragment, Activity activity,
			String form_data, final LinearLayout ll, TextView welcomeTxt,
			final int from_livechat) throws JSONException {

		this.fragment = fragment;
		this.activity = activity;
		radioGroups = new ArrayList<RadioGroup>();
		detailFields = new ArrayList<EditText>();
		checkBoxes = new ArrayList<CheckBox>();
		spinners = new ArrayList<Spinner>();
		answerFields = new ArrayList<EditText>();
		checkBoxLists = new ArrayList<ArrayList<CheckBox>>();

		// form_data must hold welcome_text and question_details, the latter a string that itself
		// parses as a JSON array; a missing key or bad JSON throws JSONException to the caller.
		JSONObject feedbackForm = new JSONObject(form_data);

		welcomeTxt.setText(feedbackForm.getString("welcome_text"));
		JSONArray questionDetails = new JSONArray(
				feedbackForm.getString("question_details"));

		ll.getLayoutParams();
		for (int i = 0; i < questionDetails.length(); i++) {

			JSONObject item = questionDetails.getJSONObject(i);

			String qaType = item.getString("qa_type").toString();
			String qaId = item.getString("qa_id").toString();

			LinearLayout ll2 = new LinearLayout(activity);
			ll2.setOrientation(LinearLayout.VERTICAL);

			LinearLayout ll3 = new LinearLayout(activity);
			ll3.setOrientation(LinearLayout.HORIZONTAL);
			ll3.setPadding(2, 0, 0, 8);

			TextView tvSrNo = new TextView(activity);
			TextView txtQues = new TextView(activity);
			tvSrNo.setTextColor(Color.parseColor("#333333"));

			tvSrNo.setText(item.getString("qa_seqid").toString() + ") ");

			txtQues.setTextColor(Color.parseColor("#333333"));
			txtQues.setText(item.getString("qa_question").toString());

			ll3.addView(tvSrNo);
			ll3.addView(txtQues);
			
			ll.addView(ll3);

			// A question whose type matches none of the four branches gets only its number and
			// text, with no input widget and no entry in the submitted array.
			if (qaType.equalsIgnoreCase("Option")) {

				final RadioGroup rg = new RadioGroup(activity);
				rg.setOrientation(RadioGroup.VERTICAL);
				rg.setTag(qaId);

				// Default Selection
				rg.clearCheck();

				String answer = item.getString("qa_answer").toString();
				// qa_answer lists options separated by "|"; an option written as title]#[detail
				// shows the title and keeps the detail in the button's tag, which the listener
				// shows as a prompt.
				String ansArray[] = answer.split("\\|");

				final EditText answerText = new EditText(activity);
				
				answerText.setTag(qaId);
				
				final TextView taggedDetails = new TextView(activity);	
				

				for (int rad_i = 0; rad_i < ansArray.length; rad_i++) {

					final RadioButton rb = new RadioButton(activity);
					rb.setPadding(25, 5, 5, 5);
					rb.setTextColor(Color.parseColor("#333333"));
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {

							final RadioButton rbutton = (RadioButton) buttonView;
							
							if (rbutton.isChecked()) {
								// a tagged option asks for extra details right below the group
								if (rbutton.getTag() != null) {
									answerText.setHint("Please mention your answer.");
									answerText.clearFocus();
									taggedDetails.setTextColor(Color.parseColor("#333333"));
									taggedDetails.setText(rbutton.getTag().toString());
									
								
									// The group's parent is ll, so the prompt and text field are
									// inserted right after the group, at its index plus one and
									// plus two.
									ViewGroup radioChilds = (ViewGroup) rg.getParent();
									int rChildIndex = radioChilds.indexOfChild(rg);
									
									if (taggedDetails.getParent() == null) { // shown once for the group
										ll.addView(taggedDetails , rChildIndex+1);
										ll.addView(answerText,rChildIndex+2);
										
										answerFields.add(answerText);
									}
								}
								else
								{
									// Choosing an untagged option removes the prompt and text
									// field and drops the field from answerFields, so its text is
									// no longer sent.
									ll.removeView(taggedDetails);
									ll.removeView(answerText);
									answerFields.remove(answerText);
								}
							}
						}
					});
					
					if (ansArray[rad_i].contains("]#[")) {
						// The pattern also accepts repeated brackets or hashes, e.g. "Other]]#[Say
						// why" still splits into "Other" and "Say why".
						String tagTitle = ansArray[rad_i].split("\\]+\\#+\\[")[0];
						String tagDetail = ansArray[rad_i].split("\\]+\\#+\\[")[1];
						rb.setText(tagTitle);
						rb.setTag(tagDetail);
					} else {
						rb.setText(ansArray[rad_i]);
					}

					// On API 16 and below this left padding of 60 replaces the 25 set above.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
						rb.setPadding(60, 0, 0, 0);
					rg.addView(rb);
					
				}

				
				this.radioGroups.add(rg);
				ll.addView(rg);
			}

			if (qaType.equalsIgnoreCase("Checklist")
					&& (!item.getString("qa_answer").equals(""))) {
				// each checklist question keeps its own list of boxes
				this.checkBoxes = new ArrayList<CheckBox>();
				String answer = item.getString("qa_answer").toString();
				String ansArray[] = answer.split("\\|");
				for (int check_i = 0; check_i < ansArray.length; check_i++) {
					CheckBox checkBox = new CheckBox(activity);
					checkBox.setTag(qaId);
					checkBox.setText(ansArray[check_i]);
					checkBox.setTextColor(Color.parseColor("#333333"));
					checkBox.setTextSize(13);
					checkBox.setPadding(25, 5, 5, 5);

					this.checkBoxes.add(checkBox);
					ll.addView(checkBox);
				}
				this.checkBoxLists.add(this.checkBoxes);
			}

			if (qaType.equalsIgnoreCase("Details")) {
				EditText editText = new EditText(activity);
				editText.setHint("Please mention your answer.");
				editText.setTextColor(Color.parseColor("#333333"));
				editText.setTag(qaId);
				// qa_maxsize must be an integer string; it caps how many characters the field
				// accepts, and a non-numeric value throws NumberFormatException out of buildForm.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(item.getString("qa_maxsize").toString())) });
				this.detailFields.add(editText);
				ll.addView(editText);
			}

			if (qaType.equalsIgnoreCase("Combo")
					&& (!item.getString("qa_answer").equals(""))) {
				Spinner spinner = new Spinner(activity);
				String answer = item.getString("qa_answer").toString();
				String ansArray[] = answer.split("\\|");
				spinner.setTag(qaId);
				spinner.setAdapter(new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_dropdown_item, ansArray));

				this.spinners.add(spinner);
				ll.addView(spinner);
			}

		}

		Button btnSubmit = new Button(activity);
		btnSubmit.setText("Submit");
		btnSubmit.setBackgroundResource(R.drawable.round_btn_bg);
		btnSubmit.setTextColor(Color.WHITE);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitFeedback(from_livechat);
			}
		});

		ll.addView(btnSubmit);

	}

}

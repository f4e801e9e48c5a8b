/*
 * Shows a post-chat rating survey and submits the answers. onCreate parses the survey JSON from
 * the "Survey" intent extra into a title, a description, a question list and a ratings table sized
 * to the question count. SurveyAdapter draws one RatingBar per question, and its listeners write
 * each rating into the shared ratings table. The submit button turns that table into a JSON body
 * and posts it with ApiRequestTask. The reply returns through onResponse, which confirms and
 * closes the screen or shows the server's message. The back key asks before closing.
 */
package com.solsadex.ic.avaya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.ym.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends AppCompatActivity implements ChatResponseHandler.ResponseListener
{

    private ListView listView;
    private ArrayAdapter<SurveyQuestion> adapter;
    private ArrayList<SurveyQuestion> questions;
    Button submitButton;
    ChatSession session;

    /**
     * Read by the submit handler to build one response entry per question.
     */
    int questionCount;
    TextView titleView;
    TextView descriptionView;
    /**
     * Each row is a question index and the chosen rating as an int. Its size is set from
     * questionCount in onCreate. It stays null when parsing fails before it is allocated.
     */
    int ratings[][];
    /**
     * An empty value makes the back dialog fall back to a default question.
     */
    private String cancelDescription = "";

    public class SurveyAdapter extends ArrayAdapter {

        private class RatingViewHolder {
            private RatingBar ratingBar;
            private TextView  leftText, rightText, headingText;

            public RatingViewHolder(View root) {
                ratingBar = (RatingBar) root.findViewById(R.id.rate_img);
                leftText = (TextView) root.findViewById(R.id.text_left);
                rightText = (TextView) root.findViewById(R.id.text_right);
                headingText = (TextView) root.findViewById(R.id.text_heading);
            }
        }

        public SurveyAdapter(AppCompatActivity activity, int resource, List<SurveyQuestion> items) {
            super(activity, resource, items);
            this.activity = activity;
            this.items = items;
        }

        private AppCompatActivity activity;
        private List<SurveyQuestion> items;

        // Stores the chosen rating for the question at the given position
        private RatingBar.OnRatingBarChangeListener createRatingListener(
                RatingViewHolder holder, final int position) {

            return new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    int index = position;
                    ratings[index][0] = index;
                    ratings[index][1] = (int) rating;

                }
            };

        }

        public SurveyQuestion getQuestion(int position) {
            return items.get(position);
        }


        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RatingViewHolder holder;
            LayoutInflater layout;

            layout = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = layout.inflate(R.layout.item_listview, parent, false);
                holder = new RatingViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RatingViewHolder) convertView.getTag();
            }

            // The listener is replaced before setRating. Otherwise a recycled row's old listener
            // would write this row's rating into the previous position.
            holder.ratingBar.setOnRatingBarChangeListener(createRatingListener(holder, position));
            holder.ratingBar.setTag(Integer.valueOf(position));
            // a rated question keeps the user's rating when its row is shown again
            holder.ratingBar.setRating(ratings[position][1] > 0 ? ratings[position][1] : getQuestion(position).getRating());
            holder.leftText.setText(getQuestion(position).getLowText());
            holder.rightText.setText(getQuestion(position).getHighText());
            holder.headingText.setText(getQuestion(position).getQuestionText());

            return convertView;
        }

    }

    private void prepareViews() {


    }

    /**
     * Returns true whenever the system reports an active network; its connected state is not
     * checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null;

        return isConnected;


    }

    /**
     * Only replies to ChatMethodSurveySubmit are handled. If "success" equals "true", ignoring
     * case, a modal dialog confirms and its Ok button closes the screen. Any other value shows the
     * server's "message" as a toast and closes at once. A reply without a "success" key does
     * nothing. A JSONException goes back to ApiRequestTask, which shows it as a toast.
     */
    @Override
    public void onResponse(int retries, ChatMethod method, String response) throws JSONException {

        if (method == ChatMethod.ChatMethodSurveySubmit) {

            JSONObject resp = new JSONObject(response);

            if (resp.has("success")) {

                if ((resp.getString("success").compareToIgnoreCase("true")) == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                   finish();
                                    return;
                                }
                            }
                    );
                    builder.setMessage("Feedback Submitted Successfully");
                    builder.create().show();
                } else
                {
                    Toast.makeText(this,resp.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        }
    }

    /**
     * "Yes" sits in the negative-button slot and closes the survey; "No" only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }
        ).setNeutralButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }
        );
        // Only an empty description uses the default text; any other value, null included, is
        // passed to setMessage as it is.
        if (cancelDescription != null && cancelDescription.isEmpty())
            builder.setMessage("Do you want to close Feedback?");
        else
        builder.setMessage(cancelDescription);
        builder.create().show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        Intent intent = getIntent();
        titleView = (TextView) findViewById(R.id.txt_title);
        descriptionView = (TextView) findViewById(R.id.txt_description);

        // The session comes from the "bean" extra, and the survey JSON from the "Survey" extra.
        session = (ChatSession) intent.getSerializableExtra("bean");
        String data = intent.getStringExtra("Survey");

        try {

            // A missing extra or bad JSON throws here. The catch below absorbs it, leaving
            // questions null.
            JSONObject response = new JSONObject(data);

            if (response.has("success")) {

                if ((response.getString("success").compareToIgnoreCase("true")) == 0) {

                    if (response.has("data")) {

                        JSONObject jsonData = (JSONObject) response.get("data");

                        String title = jsonData.getString("survey.title");
                        String description = jsonData.getString("survey.description");
                        cancelDescription = jsonData.getString("survey.canceldescription");
                        titleView.setText(title);
                        descriptionView.setText(description);
                        // The count arrives as a string. For example, "3" leads to keys numbered 1
                        // through 3 below.
                        questionCount = Integer.parseInt(jsonData.getString("survey.question.count"));
                        ratings = new int[questionCount][2];
                        questions = new ArrayList<SurveyQuestion>();
                        questions.clear();
                        for (int i = 1; i <= questionCount; i++) {
                            // Keys are numbered from 1; for the second question the low-end label
                            // is read from "survey.question.2.low".
                            SurveyQuestion quest = new SurveyQuestion(1, jsonData.getString(String.format("survey.question." + Integer.toString(i) + ".text")), jsonData.getString(String.format("survey.question." + Integer.toString(i) + ".low")),
                                    jsonData.getString(String.format("survey.question." + Integer.toString(i) + ".high")));
                            questions.add(quest);

                        }


                    }
                }
            }


        }
        catch (Exception e)
        {

        }


        listView = (ListView) findViewById(R.id.list_view);
        submitButton = (Button) findViewById(R.id.Submit_rating);
        prepareViews();
        if (questions == null) {
            questions = new ArrayList<SurveyQuestion>(); // no survey came with the chat
        }
        adapter = new SurveyAdapter(this, R.layout.item_listview, questions);
        listView.setAdapter(adapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception inside the handler is absorbed without a message. With zero
                // questions, for example, ratings[0] is out of bounds, so nothing is sent.
                try {

                    if (isNetworkAvailable()) {

                        String value = "";
                        int i;
                        // The first questionCount-1 entries each get a trailing comma, and the
                        // last is appended after the loop without one. For example, three
                        // questions rated 4, unrated and 5 give "aicSurveyResponse1":
                        // 4,"aicSurveyResponse2": 0,"aicSurveyResponse3": 5.
                        for (i = 1; i < questionCount; i++) {

                            value = value + "\"aicSurveyResponse" + Integer.toString(i) + "\": " + ratings[i - 1][1] + ",";

                        }
                        value = value + "\"aicSurveyResponse" + Integer.toString(i) + "\": " + ratings[i - 1][1];

                        String eduId = session.getEduId();

                        // Advances the counter that all sessions in the process share.
                        int id = session.nextId();
                        int bufferSize = session.getBufferSize();
                        // Produces, for example, {"eduid": "E1","surveyvalues":
                        // {"aicSurveyResponse1": 4}}.
                        String bodyFormat = "{\"eduid\": \"" + eduId + "\",\"surveyvalues\": {" + value + "}}";

                        String body = String.format(Locale.US, bodyFormat, id, bufferSize);

                        // The thread pool executor lets this request run alongside other tasks
                        // rather than waiting behind them. The reply arrives in onResponse tagged
                        // ChatMethodSurveySubmit.
                        new ApiRequestTask(SurveyActivity.this, session, "https://livechat.example/csportal/v1/survey", body, ChatMethod.ChatMethodSurveySubmit, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                    } else {
                        // Offline: the user is told, and nothing is sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
                        builder.setMessage(R.string.no_internet_message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.cancel();

                                        return;
                                    }
                                }
                        );
                        builder.create().show();
                    }
                }
                catch (Exception e)
                {

                }
            }

        });

     }
}

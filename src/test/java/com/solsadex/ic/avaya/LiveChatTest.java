/*
 * Drives the live-chat screens under Robolectric. The first test signs in, opens the chat from the
 * action bar, sends two messages, and closes the chat into the survey. The other two tests build
 * the survey and the feedback form straight from intents. Robolectric only records the activities
 * a screen starts, so the chat test takes each recorded intent with getNextStartedActivity and
 * builds the next activity from it. Each test waits through Screens.idleUntil conditions and not
 * through fixed pauses.
 */
package com.solsadex.ic.avaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ym.LivechatFeedbackActivity;
import com.solsadex.ic.ym.MenuNavigationDrawerActivity;
import com.solsadex.ic.ym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live chat from the action bar, its survey and its feedback form, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // late answers land while this test's screens exist
    }

    @Test
    public void chatSendsMessagesShowsEachAnswerOnceAndEndsInTheSurvey() throws Exception {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.POSTPAID, "postpaid1");
        Screens.tap(menu.getSupportActionBar().getCustomView().findViewById(R.id.relChat));
        // A lambda cannot assign a local variable, so this one-element array carries the recorded
        // intent out of the idleUntil condition.
        final Intent[] next = new Intent[1];
        // Each check takes the next recorded intent, and an intent that does not name ChatActivity
        // is dropped. The condition holds only once the chat's own intent comes up.
        Screens.idleUntil(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ChatActivity.class.getName()));
        // setup() runs the create, start and resume steps, so the views below exist once get()
        // returns.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup().get();
        // The finally block finishes the chat even when an assertion fails.
        try {
            ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
            EditText message = (EditText) chat.findViewById(R.id.messageEdit);
            View send = chat.findViewById(R.id.chatSendButton);
            // Messages are typed only after both the field and the send button are enabled.
            Screens.idleUntil(() -> message.isEnabled() && send.isEnabled());
            for (String text : new String[] {"My bill is wrong", "Please refund ₹49"}) {
                message.setText(text);
                // taken once the call is initiated: the field empties then
                Screens.idleUntil(() -> {
                    // The tap happens only while the field still holds text, so later rechecks of
                    // this condition do not send the same message again. The condition ends when
                    // the reply quoting this text appears among the rows.
                    if (message.getText().length() > 0) {
                        Screens.tap(send);
                    }
                    return Screens.rows(messages).contains("About \"" + text + "\"");
                });
            }
            String rows = Screens.rows(messages);
            for (String row : new String[] {"Priya : Hello, how can I help you?", "My bill is wrong\n", "Please refund ₹49\n",
                    "Priya : About \"My bill is wrong\": let me check that for you.", "Priya : About \"Please refund ₹49\""}) {
                // indexOf equal to lastIndexOf means the row occurs at most once, with both -1
                // when it is absent. The next line demands at least once, so each row must appear
                // exactly once. The whole rows text is the failure message.
                assertEquals(rows, rows.indexOf(row), rows.lastIndexOf(row));
                assertTrue(rows, rows.contains(row));
            }
            // There are five rows: the greeting, the two sent messages and the two replies.
            assertEquals(rows, 5, messages.getAdapter().getCount());

            // Back brings up a confirmation dialog, and its positive button ends the chat. The
            // started intent must be SurveyActivity, carrying the survey JSON in the "Survey"
            // extra.
            chat.onBackPressed();
            android.app.AlertDialog end = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            Screens.tap(end.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
            Screens.idleUntil(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
            assertEquals(SurveyActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(next[0].getStringExtra("Survey").contains("Was the agent helpful?"));
        } finally {
            chat.finish();
        }
    }

    @Test
    public void surveyRatesTheChat() {
        // The survey JSON gives a question count of "2", then text, low and high keys for each
        // numbered question. The screen must list both question texts.
        String options = "{\"success\":\"true\",\"data\":{\"survey.title\":\"Rate your chat\",\"survey.description\":\"Two quick questions\","
                + "\"survey.canceldescription\":\"\",\"survey.question.count\":\"2\","
                + "\"survey.question.1.text\":\"Was the agent helpful?\",\"survey.question.1.low\":\"No\",\"survey.question.1.high\":\"Yes\","
                + "\"survey.question.2.text\":\"Was your problem solved?\",\"survey.question.2.low\":\"No\",\"survey.question.2.high\":\"Yes\"}}";
        Intent intent = new Intent().putExtra("Survey", options).putExtra("bean", new ChatSession());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        ListView questions = (ListView) survey.findViewById(R.id.list_view);
        String rows = Screens.rows(questions);
        assertTrue(rows, rows.contains("Was the agent helpful?") && rows.contains("Was your problem solved?"));
        // A null convertView makes the adapter build a new row for position 0, which then gets a
        // rating of 4.
        View row = questions.getAdapter().getView(0, null, questions);
        ((RatingBar) row.findViewById(R.id.rate_img)).setRating(4);
        // The same row is passed back as convertView. The assertion after it requires that
        // rebinding keeps the 4 and does not reset it.
        questions.getAdapter().getView(0, row, questions); // the row is shown again as the list scrolls
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rate_img)).getRating(), 0f);
        Screens.tap(survey.findViewById(R.id.Submit_rating));
        Screens.idleUntil(() -> Screens.dialogText().contains("Feedback Submitted Successfully"));
        // Question 1 was rated 4 and question 2 never touched. The request must send 4 and 1
        // respectively, so an unrated question goes out as 1.
        assertTrue(Screens.asked("survey", "surveyvalues", "{\"aicSurveyResponse1\":4,\"aicSurveyResponse2\":1}"));
        // a chat that ends without a survey shows an empty one
        SurveyActivity none = Robolectric.buildActivity(SurveyActivity.class, new Intent().putExtra("bean", new ChatSession())).setup().get();
        // No "Survey" extra is given, so the question list has zero rows.
        assertEquals(0, ((ListView) none.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void chatFeedbackFormIsBuiltAndSent() {
        LivechatFeedbackActivity feedback = Robolectric.buildActivity(LivechatFeedbackActivity.class).setup().get();
        // Screens.waitFor holds until the form shows its last prompt, so the form is built before
        // its children are read.
        Screens.waitFor(feedback, "Anything to add?");
        LinearLayout form = (LinearLayout) feedback.findViewById(R.id.lnrLivechatFeedbackHome);
        // The form's last child is what the test taps to send the feedback.
        Screens.tap(form.getChildAt(form.getChildCount() - 1));
        Screens.idleUntil(() -> "Thank you for rating the chat".equals(ShadowToast.getTextOfLatestToast()));
        // After the thank-you toast, the feedback activity must be finishing.
        assertTrue(feedback.isFinishing());
    }
}

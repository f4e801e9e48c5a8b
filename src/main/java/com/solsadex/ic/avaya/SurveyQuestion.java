/*
 * Holds one survey question as a fixed value: the rating and the three texts are set once by the
 * constructor and only read back through the getters. No range or null checks are made on any of
 * them.
 */
package com.solsadex.ic.avaya;

/** One question of the live-chat survey, rated between its low and high label. */
public class SurveyQuestion {
    private final int rating;
    private final String questionText;
    private final String lowText;
    private final String highText;

    public SurveyQuestion(int rating, String questionText, String lowText, String highText) {
        this.rating = rating;
        this.questionText = questionText;
        this.lowText = lowText;
        this.highText = highText;
    }

    public int getRating() {
        return rating;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getLowText() {
        return lowText;
    }

    public String getHighText() {
        return highText;
    }
}

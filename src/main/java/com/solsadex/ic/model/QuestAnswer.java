/*
 * One FAQ entry pairing a question with its answer text; FaqBean keeps a list of these for each
 * category.
 */
package com.solsadex.ic.model;

public class QuestAnswer {
    String question;
    String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        // The labels in toString are capitalized even though the field names are not.
        return "QuestAnswer{" +
                "Question='" + question + '\'' +
                ", Answer='" + answer + '\'' +
                '}';
    }
}

/*
 * Groups one FAQ category, an id and a display name, with its list of question and answer pairs.
 */
package com.solsadex.ic.model;

import java.util.ArrayList;

public class FaqBean {
    String categoryId;
    String categoryName;
    /**
     * The list is stored by reference, so changes made to it after setQas show through getQas; it
     * stays null until set.
     */
    ArrayList<QuestAnswer> qas;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setQas(ArrayList<QuestAnswer> qas) {
        this.qas = qas;
    }

    public ArrayList<QuestAnswer> getQas() {
        return qas;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String toString() {
        // toString prints the nested QuestAnswer objects through their own toString.
        return "FaqBean{" +
                "categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", QAs=" + qas +
                '}';
    }
}

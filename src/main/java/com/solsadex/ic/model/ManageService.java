/*
 * Describes a service pack by amount, description, validity, name, category and renewal flag, and
 * can also act as a container holding three lists of further ManageService entries split into SMS,
 * voice and data. The same type thus serves both as one pack and as a grouping of packs, and
 * nothing in the class ties the two roles together. All fields are public and also have setters,
 * so callers may write them either way.
 */
package com.solsadex.ic.model;

import java.util.ArrayList;

public class ManageService {
    public String amount;
    public String packDescription;
    public String validity;
    public String packName;
    public String packCategory;
    /**
     * Kept as a string; only the public field and setRenewalFlag give access to it here, and the
     * same holds for packCategory.
     */
    public String renewalFlag;
    /**
     * Each list holds ManageService items, so nesting can go deeper than one level; every list
     * stays null until set.
     */
    public ArrayList<ManageService> smsList;
    public ArrayList<ManageService> voiceList;
    public ArrayList<ManageService> dataList;

    public ArrayList<ManageService> getSmsList() {
        return smsList;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSmsList(ArrayList<ManageService> smsList) {
        this.smsList = smsList;
    }

    public ArrayList<ManageService> getVoiceList() {
        return voiceList;
    }

    public void setPackDescription(String packDescription) {
        this.packDescription = packDescription;
    }

    public void setVoiceList(ArrayList<ManageService> voiceList) {
        this.voiceList = voiceList;
    }

    public ArrayList<ManageService> getDataList() {
        return dataList;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setDataList(ArrayList<ManageService> dataList) {
        this.dataList = dataList;
    }

    public String getAmount() {
        return amount;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackDescription() {
        return packDescription;
    }

    public void setPackCategory(String packCategory) {
        this.packCategory = packCategory;
    }

    public String getValidity() {
        return validity;
    }

    public void setRenewalFlag(String renewalFlag) {
        this.renewalFlag = renewalFlag;
    }

    public String getPackName() {
        return packName;
    }

    @Override
    public String toString() {
        // toString recurses into the three lists, so a deep tree of packs gives a long string.
        return "ManageService{" +
                "amount='" + amount + '\'' +
                ", packDescription='" + packDescription + '\'' +
                ", validity='" + validity + '\'' +
                ", packName='" + packName + '\'' +
                ", packCategory='" + packCategory + '\'' +
                ", renewalFlag='" + renewalFlag + '\'' +
                ", SMSList=" + smsList +
                ", VOICEList=" + voiceList +
                ", DATAList=" + dataList +
                '}';
    }
}

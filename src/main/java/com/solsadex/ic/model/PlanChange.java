/*
 * Describes one plan (amount, name, description, MDN, product type, combo status, service, circle
 * and data code), all as public strings with getters and setters. It is Serializable, which lets
 * lists of it sit inside the serializable PlanChangeMap. It implements the raw Comparable, so
 * compareTo orders plans through comparePlan.
 */
package com.solsadex.ic.model;

import java.io.Serializable;

public class PlanChange  implements Serializable,Comparable{

    /**
     * The amount is text, so comparing amounts numerically needs parsing first.
     */
    public String planAmount;
    public String planName;
    public String planDesc;
    public String planMDN;
    public String planProductType;
    public String comboStatus;
    public String planService;
    public String planCircle;
    public String dataCode;

    public String getPlanAmount() {
        return planAmount;
    }

    /**
     * Receives the other plan from compareTo already cast; any ordering rule for plans lives here.
     */
    public  int comparePlan(PlanChange plan){
        return 0;
    }

    public void setPlanAmount(String planAmount) {
        this.planAmount = planAmount;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDesc() {
        return planDesc;
    }

    public void setPlanDesc(String planDesc) {
        this.planDesc = planDesc;
    }
    /**
     * Raw Comparable takes Object, so an argument that is not a PlanChange throws
     * ClassCastException at the cast before comparePlan runs.
     */
    public int compareTo(Object a) {
        return comparePlan((PlanChange)a);
    }

    public String getPlanMDN() {
        return planMDN;
    }

    public void setPlanMDN(String planMDN) {
        this.planMDN = planMDN;
    }

    public String getPlanProductType() {
        return planProductType;
    }

    public void setPlanProductType(String planProductType) {
        this.planProductType = planProductType;
    }

    public String getComboStatus() {
        return comboStatus;
    }

    public void setComboStatus(String comboStatus) {
        this.comboStatus = comboStatus;
    }

    public String getPlanService() {
        return planService;
    }

    public void setPlanService(String planService) {
        this.planService = planService;
    }

    public String getPlanCircle() {
        return planCircle;
    }

    public void setPlanCircle(String planCircle) {
        this.planCircle = planCircle;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    @Override
    public String toString() {
        return "PlanChange{" +
                "planAmount='" + planAmount + '\'' +
                ", planName='" + planName + '\'' +
                ", planDesc='" + planDesc + '\'' +
                ", planMDN='" + planMDN + '\'' +
                ", planProductType='" + planProductType + '\'' +
                ", comboStatus='" + comboStatus + '\'' +
                ", planService='" + planService + '\'' +
                ", planCircle='" + planCircle + '\'' +
                ", dataCode='" + dataCode + '\'' +
                '}';
    }
}

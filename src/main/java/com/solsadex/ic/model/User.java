/*
 * Holds one subscriber account as strings: name, MDN, service and product types, billing amounts
 * and dates, balance, alert count, product service type, circle, credit limit, segment colour and
 * segment name, plus a Verify flag. It is Serializable, so a User can be passed or stored whole.
 * MenuFactory reads users from AppGlobals.items, using getUserMdn to find the signed-in user and
 * getProductServiceType to decide on booster packs.
 */
package com.solsadex.ic.model;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Amounts such as amtDue, lastBillAmt, unBillAmt, balance and creditLimit stay as text, so
     * arithmetic or comparisons on them need parsing by the caller.
     */
    String name;
    String userMdn;
    String serviceType;
    String productType;
    String amtDue;
    String dueDate;
    String lastBillAmt;
    String unBillAmt;
    String balance;
    String date;
    String alertCount;//alert_count
    String productServiceType;//product_service_type
    String circle;
    /**
     * This is a boxed Boolean, so it is null until setVerify runs, and unboxing that null in a
     * condition throws NullPointerException.
     */
    Boolean Verify;
    String creditLimit;
    String segColor;
    String segName;

    public String getCreditLimit() {
        return creditLimit;
    }

    public void setVerify(Boolean verify) {
        Verify = verify;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public String getSegColor() {
        return segColor;
    }

    public void setSegColor(String segColor) {
        this.segColor = segColor;
    }

    public String getSegName() {
        return segName;
    }

    public void setSegName(String segName) {
        this.segName = segName;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    /**
     * MenuFactory trims this value before comparing it, so a null value there throws
     * NullPointerException.
     */
    public String getProductServiceType() {
        return productServiceType;
    }

    public void setProductServiceType(String productServiceType) {
        this.productServiceType = productServiceType;
    }

    public String getAlertCount() {
        return alertCount;
    }

    public void setAlertCount(String alertCount) {
        this.alertCount = alertCount;
    }

    public Boolean getVerify() {
        return Verify;
    }

    public void setUserMdn(String userMdn) {
        this.userMdn = userMdn;
    }

    /**
     * MenuFactory compares this value with AppGlobals.signedInMdn to pick the signed-in user's
     * entry.
     */
    public String getUserMdn() {
        return userMdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public String getAmtDue() {
        return amtDue;
    }

    public void setAmtDue(String amtDue) {
        this.amtDue = amtDue;
    }

    public String getLastBillAmt() {
        return lastBillAmt;
    }

    public void setLastBillAmt(String lastBillAmt) {
        this.lastBillAmt = lastBillAmt;
    }

    public String getUnBillAmt() {
        return unBillAmt;
    }

    public void setUnBillAmt(String unBillAmt) {
        this.unBillAmt = unBillAmt;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public String toString() {
        // Some labels use snake_case names for their fields, and Verify prints unquoted and last
        // because it is not a string.
        return "User{" +
                "Name='" + name + '\'' +
                ", UserMdn='" + userMdn + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", productType='" + productType + '\'' +
                ", amtDue='" + amtDue + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", lastBillAmt='" + lastBillAmt + '\'' +
                ", unBillAmt='" + unBillAmt + '\'' +
                ", balance='" + balance + '\'' +
                ", date='" + date + '\'' +
                ", alert_count='" + alertCount + '\'' +
                ", product_service_type='" + productServiceType + '\'' +
                ", circle='" + circle + '\'' +
                ", credit_limit='" + creditLimit + '\'' +
                ", seg_color='" + segColor + '\'' +
                ", seg_name='" + segName + '\'' +
                ", Verify=" + Verify +
                '}';
    }
}

/*
 * Describes one usage record (date, time, duration, charges, activity type, destination and
 * balances) as text fields, and is Serializable so it can be passed or stored as a whole. It
 * implements the raw Comparable type, and compareTo hands the cast argument to compareUsage, so
 * any ordering is decided there.
 */
package com.solsadex.ic.model;

import java.io.Serializable;

public class MyUsage implements Serializable,Comparable {
    public String usgDate;
    public String usgTime;
    public String usgDuration;
    /**
     * Charges and balances are kept as strings, so sorting or summing them needs parsing by the
     * caller.
     */
    public String usgChargesString;
    public String usgActivityType;
    public String usgDestination;
    public String usgBalancesString;

    /**
     * Called by compareTo in this class, which passes the other record already cast.
     */
    public int compareUsage(MyUsage usage){
        return 0;
    }

    public String getUsgChargesString() {
        return usgChargesString;
    }

    public void setUsgChargesString(String usgChargesString) {
        this.usgChargesString = usgChargesString;
    }

    public String getUsgDuration() {
        return usgDuration;
    }

    public void setUsgDuration(String usgDuration) {
        this.usgDuration = usgDuration;
    }

    public String getUsgTime() {
        return usgTime;
    }

    public void setUsgTime(String usgTime) {
        this.usgTime = usgTime;
    }

    /**
     * The raw Comparable signature takes Object; any argument that is not a MyUsage throws
     * ClassCastException at the cast, and a null argument reaches compareUsage as null.
     */
    public int compareTo(Object a) {
        return compareUsage((MyUsage)a);
    }

    public String getUsgDate() {
        return usgDate;
    }

    public void setUsgDate(String usgDate) {
        this.usgDate = usgDate;
    }

    public String getUsgActivityType() {
        return usgActivityType;
    }

    public void setUsgActivityType(String usgActivityType) {
        this.usgActivityType = usgActivityType;
    }

    public String getUsgBalancesString() {
        return usgBalancesString;
    }

    public void setUsgBalancesString(String usgBalancesString) {
        this.usgBalancesString = usgBalancesString;
    }

    public String getUsgDestination() {
        return usgDestination;
    }

    public void setUsgDestination(String usgDestination) {
        this.usgDestination = usgDestination;
    }

    @Override
    public String toString() {
        return "MyUsage{" +
                "usgChargesString='" + usgChargesString + '\'' +
                ", usgDuration='" + usgDuration + '\'' +
                ", usgTime='" + usgTime + '\'' +
                ", usgDate='" + usgDate + '\'' +
                ", usgActivityType='" + usgActivityType + '\'' +
                ", usgBalancesString='" + usgBalancesString + '\'' +
                ", usgDestination='" + usgDestination + '\'' +
                '}';
    }
}

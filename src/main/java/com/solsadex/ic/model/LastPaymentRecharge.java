/*
 * Records one past payment or recharge as three strings (amount, service type and date), none of
 * which is parsed or checked.
 */
package com.solsadex.ic.model;

public class LastPaymentRecharge {
    String amount;
    String serviceType;
    String date;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Each field is quoted in the output, and a field that was never set prints as null.
        return "LastPaymentRecharge{" +
                "amount='" + amount + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}

/*
 * Plain holder for a service request's number and date, both strings. Its toString prints both
 * fields in braces, e.g. ServiceRequest{serviceNumber='12', serviceDate='d'}. Its fields are
 * package-private, so code in the same package can also set them directly.
 */
package com.solsadex.ic.adapter;

public class ServiceRequest {
    String serviceNumber;
    String serviceDate;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    @Override
    public String toString() {
        return "ServiceRequest{" +
                "serviceNumber='" + serviceNumber + '\'' +
                ", serviceDate='" + serviceDate + '\'' +
                '}';
    }
}

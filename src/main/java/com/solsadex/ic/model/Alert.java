/*
 * Plain holder for one alert: a date-time, an identifier and a message, all kept as unparsed
 * strings and filled one by one through setters.
 */
package com.solsadex.ic.model;

public class Alert {
    /**
     * Fields are package-private, so classes in this package can read or write them without going
     * through the accessors.
     */
    String DateTime;
    String Id;
    String Message;

   public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "Alert{" +
                "DateTime='" + DateTime + '\'' +
                ", Id='" + Id + '\'' +
                ", Message='" + Message + '\'' +
                '}';
    }
}

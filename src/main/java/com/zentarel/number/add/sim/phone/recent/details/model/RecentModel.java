/*
 * Holds one call-log entry for display. Every field, including date, type and duration, is kept as
 * a String, so any formatting happens before the setters are called.
 */
package com.zentarel.number.add.sim.phone.recent.details.model;

public class RecentModel {

    private String number;
    private String name;
    private String callDate;
    private String callType;
    private String callDuration;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }
}

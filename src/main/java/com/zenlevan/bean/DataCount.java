/*
 * Serializable holder of counts for contacts, SMS and call logs (current and recycle), plus a
 * contact version and a change flag. It only stores values: every field starts at zero or false,
 * and nothing here links the counts to one another.
 */
package com.zenlevan.bean;

import java.io.Serializable;

public class DataCount implements Serializable {
    private static final long serialVersionUID = 1L;
    private int contact_current = 0;
    private int contact_recycle = 0;
    private int contact_version = 0;

    private int sms_current = 0;
    private int sms_recycle = 0;

    private int calllog_current = 0;
    private int calllog_recycle = 0;

    /**
     * Change flag, read through isChanage and set through setChanage; nothing in this class sets
     * it on its own.
     */
    private boolean chanage = false;


    public boolean isChanage() {
        return chanage;
    }

    public void setChanage(boolean chanage) {
        this.chanage = chanage;
    }

    public int getContact_current() {
        return contact_current;
    }

    /**
     * Setters store values as given with no range check, so negative counts are accepted.
     */
    public void setContact_current(int contactCurrent) {
        contact_current = contactCurrent;
    }

    public int getContact_recycle() {
        return contact_recycle;
    }

    public void setContact_recycle(int contactRecycle) {
        contact_recycle = contactRecycle;
    }

    public int getContact_version() {
        return contact_version;
    }

    public void setContact_version(int contactVersion) {
        contact_version = contactVersion;
    }

    public int getSms_current() {
        return sms_current;
    }

    public void setSms_current(int smsCurrent) {
        sms_current = smsCurrent;
    }

    public int getSms_recycle() {
        return sms_recycle;
    }

    public void setSms_recycle(int smsRecycle) {
        sms_recycle = smsRecycle;
    }

    public int getCalllog_current() {
        return calllog_current;
    }

    public void setCalllog_current(int calllogCurrent) {
        calllog_current = calllogCurrent;
    }

    public int getCalllog_recycle() {
        return calllog_recycle;
    }

    public void setCalllog_recycle(int calllogRecycle) {
        calllog_recycle = calllogRecycle;
    }


}

/*
 * Fetches a TelephonyManager once at construction from the given Context, and getOem returns the
 * line-1 phone number that it reports.
 */
package com.zenlevan.bean;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private Context context;
    private TelephonyManager tm;

    public DeviceInfo(Context context) {
        super();
        this.context = context;
        tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getOem() {
        return tm.getLine1Number();
    }
}

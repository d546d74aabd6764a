/*
 * Describes the instant-messaging field keys. getList builds their six-key list once, in the order
 * below, and getColumnName maps a key to its column, ignoring case. PROTOCOL and CUSTOM_PROTOCOL
 * go to data5 and data6, beyond the data1 to data3 columns the shared keys use.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Im {
    public static final String DATA = "DATA";
    public static final String TYPE = "TYPE";
    public static final String IS_PRIMARY = "IS_PRIMARY";
    public static final String LABEL = "LABEL";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String CUSTOM_PROTOCOL = "CUSTOM_PROTOCOL";
    
    private static ArrayList<String> list = null;
    
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        // Lazy build: the first call fills the static list, and later calls return it as it is.
        if(list != null) {
            return list;
        }
        list = new ArrayList<String>();
        list.add(DATA);
        list.add(TYPE);
        list.add(IS_PRIMARY);
        list.add(LABEL);
        list.add(PROTOCOL);
        list.add(CUSTOM_PROTOCOL);
        return list;
    }
    
    public static String getColumnName(String s) {
        if (DATA.equalsIgnoreCase(s)) {
            return "data1";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else if (PROTOCOL.equalsIgnoreCase(s)) {
            return "data5";
        } else if (CUSTOM_PROTOCOL.equalsIgnoreCase(s)) {
            return "data6";
        } else {
            // Null or unknown keys give null, so callers must check the result before using it as
            // a column.
            return null;
        }
    }
}

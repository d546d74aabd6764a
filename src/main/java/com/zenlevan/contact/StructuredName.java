/*
 * Maps the nine structured-name field keys to column names. getList gives the keys in a fixed
 * order from a list built once, and getColumnName matches a key case-insensitively. Columns are
 * not in list order, so code that walks getList must call getColumnName for each key rather than
 * assume dataN by position.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class StructuredName {
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String GIVEN_NAME = "GIVEN_NAME";
    public static final String MIDDLE_NAME = "MIDDLE_NAME";
    public static final String FAMILY_NAME = "FAMILY_NAME";
    public static final String PREFIX = "PREFIX";
    public static final String SUFFIX = "SUFFIX";
    public static final String PHONETIC_FAMILY_NAME = "PHONETIC_FAMILY_NAME";
    public static final String PHONETIC_MIDDLE_NAME = "PHONETIC_MIDDLE_NAME";
    public static final String PHONETIC_GIVEN_NAME = "PHONETIC_GIVEN_NAME";
    
    private static ArrayList<String> list = null;
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        if(list != null) {
            return list;
        }
        // Callers see the keys in this order: display name, then given, middle, family, prefix,
        // suffix and the three phonetic parts.
        list = new ArrayList<String>();
        list.add(DISPLAY_NAME);
        list.add(GIVEN_NAME);
        list.add(MIDDLE_NAME);
        list.add(FAMILY_NAME);
        list.add(PREFIX);
        list.add(SUFFIX);
        list.add(PHONETIC_FAMILY_NAME);
        list.add(PHONETIC_MIDDLE_NAME);
        list.add(PHONETIC_GIVEN_NAME);
        
        return list;
    }
    
    /**
     * Example: MIDDLE_NAME gives data5 though it is third in the list. The phonetic keys run
     * backwards: family to data9, middle to data8 and given to data7.
     */
    public static String getColumnName(String s) {
        if (DISPLAY_NAME.equalsIgnoreCase(s)) {
            return "data1";
        } else if (GIVEN_NAME.equalsIgnoreCase(s)) {
            return "data2";
        } else if (MIDDLE_NAME.equalsIgnoreCase(s)) {
            return "data5";
        } else if (FAMILY_NAME.equalsIgnoreCase(s)) {
            return "data3";
        } else if (PREFIX.equalsIgnoreCase(s)) {
            return "data4";
        } else if (SUFFIX.equalsIgnoreCase(s)) {
            return "data6";
        } else if (PHONETIC_FAMILY_NAME.equalsIgnoreCase(s)) {
            return "data9";
        } else if (PHONETIC_MIDDLE_NAME.equalsIgnoreCase(s)) {
            return "data8";
        } else if (PHONETIC_GIVEN_NAME.equalsIgnoreCase(s)) {
            return "data7";
        } else {
            // Null or unknown keys return null.
            return null;
        }
    }
}

/*
 * Maps the relation field keys NAME, TYPE and LABEL, ignoring case, to data1, data2 and data3.
 * getList returns these keys in that order from a static list filled on the first call.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Relation {
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String LABEL = "LABEL";
    
    private static ArrayList<String> list = null;
    
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        if(list != null) {
            return list;
        }
        list = new ArrayList<String>();
        list.add(NAME);
        list.add(TYPE);
        list.add(LABEL);
        
        return list;
    }
    
    /**
     * Has no IS_PRIMARY entry, so that key returns null here even though other field classes
     * accept it.
     */
    public static String getColumnName(String s) {
        if (NAME.equalsIgnoreCase(s)) {
            return "data1";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else {
            return null;
        }
    }
}

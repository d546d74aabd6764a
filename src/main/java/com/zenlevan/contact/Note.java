/*
 * Maps the single key NOTE, ignoring case, to column data1. getList returns a one-element list
 * that is built on the first call and reused afterwards.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Note {
    public static final String NOTE = "NOTE";
    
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
        list.add(NOTE);
        
        return list;
    }
    
    /**
     * Any other key, or null, gives null.
     */
    public static String getColumnName(String s) {
        if (NOTE.equalsIgnoreCase(s)) {
            return "data1";
        } else {
            return null;
        }
    }
}

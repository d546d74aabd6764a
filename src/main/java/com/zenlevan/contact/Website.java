/*
 * Maps the website field keys URL, IS_PRIMARY, TYPE and LABEL, ignoring case, to the columns
 * data1, is_primary, data2 and data3. getList returns the keys from a list built once and reused.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Website {
    public static final String URL = "URL";       //网址
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    public static final String TYPE = "TYPE";       //类别
    public static final String LABEL = "LABEL";       //标签
    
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
        list.add(URL);
        list.add(IS_PRIMARY);
        list.add(TYPE);
        list.add(LABEL);
        
        return list;
    }
    
    /**
     * The tests run in a different order from getList, which does not change the result because
     * each key can match only one branch.
     */
    public static String getColumnName(String s) {
        if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else if (URL.equalsIgnoreCase(s)) {
            return "data1";
        } else {
            // Null or unknown keys return null.
            return null;
        }
    }
}

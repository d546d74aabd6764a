/*
 * Maps the email field keys to column names. getList hands out the four keys in a fixed order, and
 * getColumnName turns each of them, in any letter case, into its column, so a caller can walk the
 * list and look up each column.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Email {
    public static final String DATA = "DATA";       //邮箱
    public static final String TYPE = "TYPE";       //邮箱类别
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    public static final String LABEL = "LABEL";       //邮箱标签
    
    /**
     * Filled by the first getList call; every later call hands back this same list instance.
     */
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
        list.add(DATA);
        list.add(TYPE);
        list.add(IS_PRIMARY);
        list.add(LABEL);
        
        return list;
    }
    
    /**
     * Matching ignores case, so "data" and "Data" both give data1; null or any other key gives
     * null.
     */
    public static String getColumnName(String s) {
        if (DATA.equalsIgnoreCase(s)) {
            return "data1";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else {
            return null;
        }
    }
}

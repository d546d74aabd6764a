/*
 * Holds the event field keys and their columns. getList returns the four keys in a fixed order
 * from a list built once and reused, and getColumnName maps each key, ignoring case, to a column,
 * for example START_DATE to data1.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Event {
    public static final String START_DATE = "START_DATE";       //开始时间
    public static final String TYPE = "TYPE";       //类别
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    public static final String LABEL = "LABEL";       //标签
    
    private static ArrayList<String> list = null;
    
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        // Every call after the first returns this same static list instance without rebuilding it.
        if(list != null) {
            return list;
        }
        list = new ArrayList<String>();
        list.add(START_DATE);
        list.add(TYPE);
        list.add(IS_PRIMARY);
        list.add(LABEL);
        return list;
    }
    
    /**
     * 获取字段
     * @param s 字段别名
     * @return 字段
     */
    public static String getColumnName(String s) {
        if (START_DATE.equalsIgnoreCase(s)) {
            return "data1";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else {
            // Null input fails every equalsIgnoreCase test and ends up here as well.
            return null;
        }
    }
}

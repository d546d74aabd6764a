/*
 * Maps the three phone field keys NUMBER, TYPE and IS_PRIMARY to the columns data1, data2 and
 * is_primary. getList supplies the keys in that order from a list built once.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class Phone {
    public static final String NUMBER = "NUMBER";       //电话号码
    public static final String TYPE = "TYPE";       //电话号码类别
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    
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
        list.add(NUMBER);
        list.add(TYPE);
        list.add(IS_PRIMARY);
        
        return list;
    }
    
    public static String getColumnName(String s) {
        if (NUMBER.equalsIgnoreCase(s)) {
            return "data1";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else {
            // Returns null for null input or for any key not listed, such as LABEL, which this
            // class does not define.
            return null;
        }
    }
}

/*
 * Maps organization field keys to columns. getList builds a six-key list once and reuses it, and
 * getColumnName turns a key, in any letter case, into its column. The column numbers do not follow
 * list order: DEPARTMENT, second in the list, goes to data5, while TITLE, last, goes to data4.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

/**
 * Carry Organization message dict
 */
public class Organization {
    public static final String COMPANY = "COMPANY";       //公司
    public static final String DEPARTMENT = "DEPARTMENT";       //部门
    public static final String TYPE = "TYPE";       //类别
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    public static final String LABEL = "LABEL";       //标签
    public static final String TITLE = "TITLE";       //职位
    
    private static ArrayList<String> list = null;
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        // After the first call the same static list is returned, holding COMPANY through TITLE in
        // the order they are added below.
        if (list != null) {
            return list;
        }
        
        list = new ArrayList<String>();
        list.add(COMPANY);
        list.add(DEPARTMENT);
        list.add(TYPE);
        list.add(IS_PRIMARY);
        list.add(LABEL);
        list.add(TITLE);
        return list;
    }
    
    /**
     * Example: "department" matches DEPARTMENT despite the case difference and yields data5.
     */
    public static String getColumnName(String s) {
        if (COMPANY.equalsIgnoreCase(s)) {
            return "data1";
        } else if (DEPARTMENT.equalsIgnoreCase(s)) {
            return "data5";
        } else if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else if (TITLE.equalsIgnoreCase(s)) {
            return "data4";
        } else {
            // Null or unknown keys return null.
            return null;
        }
    }
}

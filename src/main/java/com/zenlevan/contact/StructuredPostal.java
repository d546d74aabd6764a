/*
 * Maps the ten postal-address field keys to columns. getList returns them in a fixed order from a
 * static list built on first use, and getColumnName maps each of them, case-insensitively, to a
 * column, or gives null. None of these keys maps to data1, and the data numbers follow neither the
 * list order nor the order of the tests.
 */
package com.zenlevan.contact;

import java.util.ArrayList;

public class StructuredPostal {
    public static final String TYPE = "TYPE";       //地址类别
    public static final String IS_PRIMARY = "IS_PRIMARY";       //是否主分类
    public static final String LABEL = "LABEL";       //地址标签
    public static final String CITY = "CITY";       //城市
    public static final String COUNTRY = "COUNTRY";       //国家
    public static final String POBOX = "POBOX";       //邮政信箱
    public static final String POSTCODE = "POSTCODE";       //邮编
    public static final String REGION = "REGION";       //地区
    public static final String STREET = "STREET";       //街道
    public static final String NEIGHBORHOOD = "NEIGHBORHOOD";       //街道（行政）
    
    private static ArrayList<String> list = null;
    
    
    /**
     * 字段列表
     * @return 字段列表
     */
    public static ArrayList<String> getList() {
        if(list != null) {
            return list;
        }
        // TYPE, IS_PRIMARY and LABEL come first, followed by the address parts; callers see the
        // keys in exactly this order.
        list = new ArrayList<String>();
        list.add(TYPE);
        list.add(IS_PRIMARY);
        list.add(LABEL);
        list.add(CITY);
        list.add(COUNTRY);
        list.add(POBOX);
        list.add(POSTCODE);
        list.add(REGION);
        list.add(STREET);
        list.add(NEIGHBORHOOD);
        
        return list;
    }
    
    /**
     * Example traces: CITY gives data7, REGION data8, POSTCODE data9 and COUNTRY data10, while
     * STREET gives data4, POBOX data5 and NEIGHBORHOOD data6.
     */
    public static String getColumnName(String s) {
        if (TYPE.equalsIgnoreCase(s)) {
            return "data2";
        } else if (IS_PRIMARY.equalsIgnoreCase(s)) {
            return "is_primary";
        } else if (LABEL.equalsIgnoreCase(s)) {
            return "data3";
        } else if (CITY.equalsIgnoreCase(s)) {
            return "data7";
        } else if (COUNTRY.equalsIgnoreCase(s)) {
            return "data10";
        } else if (POBOX.equalsIgnoreCase(s)) {
            return "data5";
        } else if (POSTCODE.equalsIgnoreCase(s)) {
            return "data9";
        } else if (REGION.equalsIgnoreCase(s)) {
            return "data8";
        } else if (STREET.equalsIgnoreCase(s)) {
            return "data4";
        } else if (NEIGHBORHOOD.equalsIgnoreCase(s)) {
            return "data6";
        } else {
            // Null, empty or unknown keys return null.
            return null;
        }
    }
}

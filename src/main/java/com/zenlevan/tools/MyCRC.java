/*
 * Computes the CRC32 of a trimmed string's UTF-8 bytes and returns it as exactly eight uppercase
 * hex characters. Null input gives null, and blank input gives "".
 */
package com.zenlevan.tools;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * CRC码
 */
public class MyCRC {
    public MyCRC() {
        super();
    }

    /**
     * 获取CRC码
     *
     * @param str 字符串
     * @return
     */
    public static String getCRC(String str) {
        if (str == null)
            return null;
        str = str.trim();
        if (str.equals(""))
            return "";
        Checksum checksum = new CRC32();
        byte[] buff = null;
        try {
            buff = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 is unavailable, the bytes fall back to the platform default charset.
            buff = str.getBytes();
        }
        checksum.update(buff, 0, buff.length);
        long value = checksum.getValue();
        checksum.reset();
        // toHexString drops leading zeros, so format pads the result. For example, 0x1A2B3C gives
        // "1a2b3c", which becomes "001A2B3C".
        String crcstr = Long.toHexString(value);
        crcstr = format(crcstr);
        return crcstr;
    }

    /**
     * 格式化CRC码（8位）
     *
     * @param crc
     * @return
     */
    public static String format(String crc) {
        if (crc == null)
            return null;
        crc = crc.trim().toUpperCase();
        if (crc.length() == 8)
            return crc;
        // Shorter strings get zeros on the left, and strings longer than eight characters keep
        // only their first eight.
        if (crc.length() < 8) {
        	StringBuffer sb = new StringBuffer();
        	sb.append(crc);
        	while(sb.length()<8){
        		sb.insert(0, "0");
        	}
        	crc=sb.toString();
        } else
            crc = crc.substring(0, 8);
        return crc;

    }
}

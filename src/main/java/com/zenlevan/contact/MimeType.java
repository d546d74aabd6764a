/*
 * Converts between contact data MIME type strings and small integer codes. getTypeCode maps each
 * known vnd.android.cursor.item string to a code, 1 to 10 for the first group and 101 to 103 for
 * event, note and relation, and returns 0 for null, empty or unknown input. getTypeString goes the
 * other way and gives "" for any code it does not know. The TYPE_ constants are set at class load
 * by calling getTypeCode, so they always equal the codes it returns.
 */
package com.zenlevan.contact;

public class MimeType {


    /**
     * Each constant reuses getTypeCode instead of a literal, so TYPE_EMAIL is 1 and TYPE_EVENT is
     * 101. This runs during static initialization and works because getTypeCode reads only string
     * literals. group_membership has code 9 but no TYPE_ constant.
     */
    public static final int TYPE_EMAIL         = getTypeCode("vnd.android.cursor.item/email_v2");
    public static final int TYPE_IM    = getTypeCode("vnd.android.cursor.item/im");
    public static final int TYPE_STRUCTUREPOSTAL      = getTypeCode("vnd.android.cursor.item/postal-address_v2");
    public static final int TYPE_PHOTO      = getTypeCode("vnd.android.cursor.item/photo");
    public static final int TYPE_PHONE     = getTypeCode("vnd.android.cursor.item/phone_v2");
    public static final int TYPE_STRUCTUREDNAME         = getTypeCode("vnd.android.cursor.item/name");
    public static final int TYPE_ORGANIZATION     = getTypeCode("vnd.android.cursor.item/organization");
    public static final int TYPE_NICKNAME    = getTypeCode("vnd.android.cursor.item/nickname");
    public static final int TYPE_WEBSITE      = getTypeCode("vnd.android.cursor.item/website");
    public static final int TYPE_NOTE     = getTypeCode("vnd.android.cursor.item/note");
    public static final int TYPE_EVENT      = getTypeCode("vnd.android.cursor.item/contact_event");
    public static final int TYPE_RELATION      = getTypeCode("vnd.android.cursor.item/relation");

    
    
    public static int getTypeCode(String type) {

        // Stays 0 when no branch matches, so an unrecognised MIME type gives 0, the same as null
        // or empty input.
        int result = 0 ;

        // Comparison is exact and case-sensitive, unlike the field classes' getColumnName, so
        // "VND.ANDROID.CURSOR.ITEM/IM" gives 0.
        if (type == null || type.equals("") )

                result = 0 ;

        else if ("vnd.android.cursor.item/email_v2".equals(type))

                result = 1 ;

        else if ("vnd.android.cursor.item/im".equals(type))

                result = 2 ;

        else if ("vnd.android.cursor.item/postal-address_v2".equals(type))

                result = 3 ;

        else if ("vnd.android.cursor.item/photo".equals(type))

                result = 4 ;

        else if ("vnd.android.cursor.item/phone_v2".equals(type))

                result = 5 ;

        else if ("vnd.android.cursor.item/name".equals(type))

                result = 6 ;

        else if ("vnd.android.cursor.item/organization".equals(type))

                result = 7 ;

        else if ("vnd.android.cursor.item/nickname".equals(type))

                result = 8 ;

        else if ("vnd.android.cursor.item/group_membership".equals(type))

                result = 9 ;

        else if ("vnd.android.cursor.item/website".equals(type))

                result = 10 ;

        else if ("vnd.android.cursor.item/contact_event".equals(type))

            result = 101 ;

        else if ("vnd.android.cursor.item/note".equals(type))

            result = 102 ;

        else if ("vnd.android.cursor.item/relation".equals(type))

            result = 103 ;

        return result ;

    }

    public static String getTypeString(int type) {

        String result ;

        // Inverse of getTypeCode for all thirteen codes. For example,
        // "vnd.android.cursor.item/note" becomes 102 and comes back as the same string.
        switch (type) {

                case 1   : result = "vnd.android.cursor.item/email_v2" ; break ;

                case 2   : result = "vnd.android.cursor.item/im" ; break ;

                case 3   : result = "vnd.android.cursor.item/postal-address_v2" ; break ;

                case 4   : result = "vnd.android.cursor.item/photo"; break ;

                case 5   : result = "vnd.android.cursor.item/phone_v2"; break ;

                case 6   : result = "vnd.android.cursor.item/name" ; break ;

                case 7   : result = "vnd.android.cursor.item/organization"; break ;

                case 8   : result = "vnd.android.cursor.item/nickname" ; break ;

                case 9   : result = "vnd.android.cursor.item/group_membership" ; break ;

                case 10  : result = "vnd.android.cursor.item/website" ; break ;

                case 101  : result = "vnd.android.cursor.item/contact_event" ; break ;

                case 102  : result = "vnd.android.cursor.item/note" ; break ;

                case 103  : result = "vnd.android.cursor.item/relation" ; break ;

                // Code 0 and any other unlisted code give the empty string, not null.
                default   : result = "" ; break ;

        }

        return result ;

    }
}

/*
 * Holds the views of one file row: name, length, icon and checkbox.
 */
package com.zenlevan.tools;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileInfo {
    public TextView fileName;
    public TextView fileLength;
    public ImageView imageView;
    public CheckBox chkbBox;
}

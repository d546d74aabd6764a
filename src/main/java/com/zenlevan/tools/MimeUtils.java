package com.zenlevan.tools;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * 按扩展名取MIME类型, 打开文件
 */
public class MimeUtils {

	/** 文件名或路径的MIME类型, 不认识的扩展名为通配类型 */
	public static String getMimeType(String nameOrPath) {
		String ext = StringUtils.substringAfterLast(nameOrPath == null ? "" : nameOrPath, ".")
				.toLowerCase(Locale.ENGLISH);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	/** 用系统中能看这个类型的程序打开文件 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		context.startActivity(intent);
	}
}

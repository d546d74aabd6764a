package com.zenlevan.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.zenlevan.android.R;

/**
 * 公用工具方法
 */
public class Tools {

	private static final String SHOW_WELLCOME_PAGE = "show_wellcome_page";
	private static final String DEVICE_ID = "device_id";
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	public static void showToast(Context context, int duration, String text) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** 屏幕中间的等待框, 由调用者显示 */
	public static Dialog creatLoadingCentreDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(true);
		return dialog;
	}

	/** 屏幕上方带提示文字的等待框, 由调用者显示 */
	public static Dialog creatLoadingTopDialog(Context context, int textId) {
		return creatLoadingTopDialog(context, context.getString(textId));
	}

	public static Dialog creatLoadingTopDialog(Context context, String text) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.TOP);
		return dialog;
	}

	/** 本机是否开着WIFI热点 */
	public static boolean isWiFiApEnabled(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(wifiManager);
		} catch (Throwable e) {
			return false;
		}
	}

	/** 所连WIFI的网关(热点)地址, 没有时为null */
	public static String getWiFiGateWayIpAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			int gateway = wifiManager.getDhcpInfo().gateway;
			if (gateway == 0) {
				return null;
			}
			return (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "." + ((gateway >> 16) & 0xFF)
					+ "." + ((gateway >> 24) & 0xFF);
		} catch (Exception e) {
			return null;
		}
	}

	/** 是否保存了可自动登录的帐号 */
	public static boolean checkHasCount(Context context) {
		return !StringUtils.isEmpty(MySharedPreferences.getUsername(context))
				&& !StringUtils.isEmpty(MySharedPreferences.getPassword(context))
				&& MySharedPreferences.getAutoLogin(context);
	}

	/** 当前使用的是否是WIFI网络 */
	public static boolean isUseWiFiConnection(Context context) {
		return new NetworkStatus(context).isWiFiConnected();
	}

	public static boolean isShowWellcomePage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_WELLCOME_PAGE, true);
	}

	public static void setShowWellcomePage(Context context, boolean show) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(SHOW_WELLCOME_PAGE, show).commit();
	}

	/** 本机的唯一标识, 第一次取时生成并保存 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String id = preference.getString(DEVICE_ID, null);
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			preference.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** 电话号码只留数字, 去掉国家码86 */
	public static String getNumberString(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : number.toCharArray()) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		String digits = sb.toString();
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	/** 把图片压成JPEG, quality为压缩质量; 不是图片时原样返回 */
	public static byte[] formatBitmap(byte[] bytes, int quality) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	private static HanyuPinyinOutputFormat pinyinFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	/** 汉字转成大写拼音, 其它字符原样 */
	public static String getPinYin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = pinyinFormat();
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				pinyin = null;
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	/** 拼音首字母 A-Z, 不是字母时为"" */
	public static String getPinYinFirstChar(String text) {
		String pinyin = getPinYin(text == null ? "" : text.trim());
		if (pinyin.length() > 0) {
			char c = pinyin.charAt(0);
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "";
	}

	/** 按扩展名取文件图标 */
	public static int getFileDrawable(String fileName) {
		String ext = StringUtils.substringAfterLast(fileName == null ? "" : fileName, ".")
				.toLowerCase(Locale.ENGLISH);
		if (ext.equals("xls") || ext.equals("xlsx")) {
			return R.drawable.excel;
		} else if (ext.equals("exe")) {
			return R.drawable.exe;
		} else if (ext.equals("htm") || ext.equals("html")) {
			return R.drawable.html;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp")) {
			return R.drawable.image;
		} else if (ext.equals("msi")) {
			return R.drawable.msi;
		} else if (ext.equals("pdf")) {
			return R.drawable.pdf;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.ppt;
		} else if (ext.equals("txt")) {
			return R.drawable.txt;
		} else if (ext.equals("avi") || ext.equals("rm") || ext.equals("rmvb") || ext.equals("mp4")
				|| ext.equals("3gp") || ext.equals("wmv") || ext.equals("mkv")) {
			return R.drawable.video;
		} else if (ext.equals("mp3") || ext.equals("wma") || ext.equals("wav") || ext.equals("amr")
				|| ext.equals("mid") || ext.equals("ogg")) {
			return R.drawable.audio;
		} else if (ext.equals("doc") || ext.equals("docx")) {
			return R.drawable.word;
		} else if (ext.equals("zip") || ext.equals("rar")) {
			return R.drawable.zip;
		}
		return R.drawable.file;
	}

	/** 1-12 月的英文缩写 */
	public static String getEnglandMonth(int month) {
		if (month < 1 || month > 12) {
			return "";
		}
		return MONTHS[month - 1];
	}

	/** 存储卡的路径, 没有存储卡时为null */
	public static String getExternalStorageDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 存储卡下本程序的下载目录(和ContextSave.path相同), 不存在时创建 */
	public static String getAppDownloadPath(String storagePath) {
		String path = storagePath + File.separator + "download" + File.separator + "数据通" + File.separator;
		new File(path).mkdirs();
		return path;
	}
}

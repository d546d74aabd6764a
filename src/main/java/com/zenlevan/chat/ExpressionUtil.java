package com.zenlevan.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把消息文字中的表情标记("[f000]")显示为表情图片
 */
public class ExpressionUtil {
	private static final Pattern PATTERN = Pattern.compile("\\[([^\\[\\]]*)\\]");
	private static HashMap<String, Integer> map = null;

	private static synchronized HashMap<String, Integer> getMap() {
		if (map == null) {
			map = new HashMap<String, Integer>();
			for (int i = 0; i < Expressions.expressionImgNames.length; i++) {
				map.put(Expressions.expressionImgNames[i], Expressions.expressionImgs[i]);
			}
		}
		return map;
	}

	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = PATTERN.matcher(spannableString);
		while (matcher.find()) {
			Integer resId = getMap().get(matcher.group(1));
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}

package com.zenlevan.tools;

/**
 * 按文件名取图标
 */
public class DrawableTools {

	/** 文件类型的图标(drawable的id), 与 Tools.getFileDrawable 相同 */
	public static int getDrawableByFileName(String fileName) {
		return Tools.getFileDrawable(fileName);
	}
}

package com.zenlevan.tools;

import java.io.File;
import java.util.Comparator;

/**
 * 文件按名字排序(不分大小写)
 */
public class ComparatorFile implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}

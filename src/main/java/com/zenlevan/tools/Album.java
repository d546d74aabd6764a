/*
 * Pairs a directory with a list of files through two public fields.
 */
package com.zenlevan.tools;

import java.io.File;
import java.util.List;

public class Album {
	public File directory;
	public List<File> files;

	/**
	 * 
	 * @param directory
	 *            路径
	 * @param files
	 *            文件集合
	 */
	public Album(File directory, List<File> files) {
		this.directory = directory;
		this.files = files;
	}
}

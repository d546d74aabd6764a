package com.zenlevan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 要传送的文件列表和备注(备注已编码)
 */
public class Files implements Serializable {
	private static final long serialVersionUID = 1L;

	private String note;
	private List<File> fileList = new ArrayList<File>();

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<File> getFileList() {
		return fileList;
	}
}

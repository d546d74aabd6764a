package com.zenlevan.sybedor;

import java.io.Serializable;

/**
 * 网盘列表里的一项，KP_Main从SybedorFile逐项抄过来，KPFileAdapter按它显示。
 * type是"folder"或"file"，时间是"yyyy-MM-dd HH:mm:ss"文字。
 */
public class KPMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean is_deleted;
	private long size;
	private String create_time;
	private String modify_time;
	private String file_id;
	private String type;
	private String name;
	private String hash;
	private String root;
	private String rev;
	private String path;

	public boolean isIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(boolean is_deleted) {
		this.is_deleted = is_deleted;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

package cn.sybedor.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件或文件夹的元数据，字段名就是服务器JSON里的键，由BeanUtils.mapToBean通过setter填写。
 * type是"folder"或"file"；files只在列目录(metadata的list=true)时有内容，由SybedorAPI逐个填入。
 */
public class SybedorFile {

	public List<SybedorFile> files = new ArrayList<SybedorFile>();

	public boolean is_deleted;
	public long size;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String create_time;
	public String modify_time;
	public String file_id;
	public String type;
	public String name;
	public String hash;
	public String root;
	public String rev;
	public String path;

	public boolean isFolder() {
		return "folder".equals(type);
	}

	public void setIs_deleted(boolean is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

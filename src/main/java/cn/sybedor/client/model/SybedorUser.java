package cn.sybedor.client.model;

/**
 * 用户信息(account_info)，字段名就是服务器JSON里的键，由BeanUtils.mapToBean填写。
 */
public class SybedorUser {

	public long user_id;
	public String user_name;
	/** 单个文件的大小上限，字节 */
	public long max_file_size;
	public long quota_total;
	public long quota_used;

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setMax_file_size(long max_file_size) {
		this.max_file_size = max_file_size;
	}

	public void setQuota_total(long quota_total) {
		this.quota_total = quota_total;
	}

	public void setQuota_used(long quota_used) {
		this.quota_used = quota_used;
	}
}

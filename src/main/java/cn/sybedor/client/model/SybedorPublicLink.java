package cn.sybedor.client.model;

/**
 * 分享链接(shares)：url是外链地址，access_code是提取码(没有设置时为空)。
 */
public class SybedorPublicLink {

	public String url;
	public String access_code;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAccess_code(String access_code) {
		this.access_code = access_code;
	}
}

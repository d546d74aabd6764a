package cn.sybedor.client.exception;

/**
 * 服务器返回非200状态时抛出。code是HTTP状态码，msg是返回体{"msg":"..."}里的文字，
 * 例如"file exist"、"login fail"，KPException.parse用它查错误表。
 */
public class SybedorServerException extends SybedorException {

	private static final long serialVersionUID = 1L;

	public int code;

	public String msg;

	public SybedorServerException(int code, String msg) {
		super(code + ": " + msg);
		this.code = code;
		this.msg = msg;
	}
}

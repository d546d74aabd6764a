package cn.sybedor.client.exception;

/**
 * 网盘SDK异常的基类：服务器返回的错误(SybedorServerException)、授权过期(SybedorAuthExpiredException)
 * 以及客户端自己发现的错误(例如还没有取得request token)都从这里继承。
 */
public class SybedorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SybedorException() {
		super();
	}

	public SybedorException(String message) {
		super(message);
	}
}
